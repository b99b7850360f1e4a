/*
 * Keeps the list of pointers that are down, matched by pointer id, for the touch view: entries are
 * added on down, removed on up, updated on move and cleared on cancel.
 */
package com.selmeria;

import java.util.Vector;

class TouchPointMan {
	private Vector<TouchPoint> m_TouchVector = new Vector<TouchPoint>();
	public TouchPointMan(){}
	
	void AddTouch(TouchPoint tp){
		m_TouchVector.add(tp);
	}
	
	void DelTouch(TouchPoint tp){
		// Match by pointer id; Vector.remove(Object) would only compare identity
		if(tp == null){
			return;
		}
		for(int i=0; i<m_TouchVector.size(); i++){
			if(m_TouchVector.get(i).equals(tp)){
				m_TouchVector.remove(i);
				return;
			}
		}
	}
	
	/**
	 * Returns true only when a tracked pointer with the same id has moved; unknown ids and
	 * unchanged positions return false.
	 */
	boolean TouchMove(TouchPoint tp){
		for(int i=0; i<m_TouchVector.size(); i++){
			TouchPoint otp = m_TouchVector.get(i);
			if(otp.equals(tp)){
				if(otp.ChangePosition(tp)){
					return true;
				}
			}
		}
		
		return false;
	}
	
	void Clear(){
		m_TouchVector.clear();
	}
	
	int GetTouchCount(){
		return m_TouchVector.size();
	}
	
	TouchPoint GetTouch(int index){
		return m_TouchVector.get(index);
	}
	
	
}
