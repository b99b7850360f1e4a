/*
 * Holds one pointer's id and last position; tracking matches on the pointer id alone, while
 * ChangePosition copies new coordinates and reports whether they differed.
 */
package com.selmeria;

class TouchPoint {
	private int _id;
	private float _x;
	private float _y;
	
	private final static int INVALID_POINTER_ID = -1;
	public TouchPoint(){
		_id = INVALID_POINTER_ID;
		_x = 0.0f;
		_y = 0.0f;
	}
	
	public TouchPoint(int id, float x, float y){
		_id = id;
		_x = x;
		_y = y;
	}
	
	/**
	 * This overloads Object.equals rather than overriding it, so only direct calls compare ids.
	 */
	boolean equals(TouchPoint tp){
		return _id == tp._id;
	}
	
	boolean ChangePosition(TouchPoint tp){
		if(tp._x != _x || tp._y != _y){
			_x = tp._x;
			_y = tp._y;
			return true;
		}
		return false;
	}
	
	int GetId(){
		return _id;
	}
	
	float GetX(){
		return _x;
	}
	
	float GetY(){
		return _y;
	}
}
