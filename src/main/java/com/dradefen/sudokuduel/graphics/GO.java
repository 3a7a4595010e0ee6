/*
 * Base drawing type whose selection and highlight hooks do nothing unless overridden.
 */
package com.dradefen.sudokuduel.graphics;

import android.graphics.Canvas;

public class GO {
	public GO(){
	}
	
	public void drawSelected(Canvas canvas){
		
	}
	
	public void drawHighligted(Canvas canvas){
		
	}
}
