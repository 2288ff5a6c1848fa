package org.evleto.gpsmon.modules;

/*Helper class holding the selection modes*/
public class SelectionMode {
	
	/*Tells if application is in creation mode*/
	public static final int MODE_CREATE = 0;
	
	/*Tells if application is in open mode*/
	public static final int MODE_OPEN = 1;
}
