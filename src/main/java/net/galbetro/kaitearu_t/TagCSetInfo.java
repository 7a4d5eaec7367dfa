/*
 * Holds a file name, a CImageVP and two char positions, set at construction.
 */
package net.galbetro.kaitearu_t;

final class TagCSetInfo {
	String file;
	CImageVP vp;
	char xpos;
	char ypos;
	TagCSetInfo(String fileName, CImageVP vparts, char cxp, char cyp){
		file = fileName;
		vp = vparts;
		xpos = cxp;
		ypos = cyp;
	}
}
