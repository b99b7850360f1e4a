/*
 * Wraps the legacy android.hardware.Camera for the native side. It registers itself with Ideal,
 * opens the default camera, answers format and size queries through small result arrays, and runs
 * a preview whose frames arrive in one reused buffer, each frame triggering Ideal.onCameraPreview.
 * The expected order is Init, OpenCamera (which also allocates the result arrays), SetPreviewSize
 * and SetPreviewFormat, StartView, EndView, then CloseCamera. mCamera, the result arrays and
 * mCallbackBuffer are shared across these calls.
 */
package com.MelneLin;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;

import com.selmeria.Ideal;

import java.util.List;

public  class CDeviceCamera extends Activity implements Camera.PreviewCallback {
	 /**Preview相机Surface*/
    private Camera mCamera = null;
    /**0 yuv,2 for rgb565*/
    private int   mFormatIndex;
	/**
	 * Preview size from SetPreviewSize; StartView uses it for both the camera parameters and the
	 * buffer length.
	 */
	private int mSizeX;
	private int mSizeY;
	/**
	 * Allocated in OpenCamera and overwritten by every query, so callers always get back the same
	 * array object.
	 */
	private int[] mSupportSize;
	private byte[] mSupportFormat;
	/**
	 * Allocated in StartView and queued to the camera; GetCallBackBuffer hands the same array to
	 * its caller.
	 */
	private byte[] mCallbackBuffer;
	
	
	public CDeviceCamera ()
	{
	}
	
 public void Init(){
	 Ideal.AddJniObject("CDeviceCamera", this);
 }
 public void UnInit(){  
 }
 byte[] GetCallBackBuffer(){
	 return  this.mCallbackBuffer;
 }
 void SetPreviewSize(final int x,final int y){
	 this.mSizeX = x;
	 this.mSizeY = y;
 }
 void SetPreviewFormat(final int formatIndex )
 {
	 this.mFormatIndex = formatIndex;
 }
 /**
  * 
  *@param formattype:2 for RGB565, other types are not supported;
  * 
  * @return=1 support,=0 not support;
  * 
  */
 byte[] IsDeviceCameraSupportFormat(final int formattype ){
	 // Only format 2 is checked; mSupportFormat[0] becomes 1 when RGB_565 is among the supported
	 // preview formats, else 0. OpenCamera must have succeeded first.
	 if(2==formattype){
	   Camera.Parameters param = mCamera.getParameters();
	   List<Integer> supportedPreviewFormat = param.getSupportedPreviewFormats();		   
	   int count = supportedPreviewFormat.size();
	   Log.e("ideal", "Camera supportedPrevieFormat count" + count);
	   // Reset before the scan so an earlier result does not carry over.
	   this.mSupportFormat[0] = 0;
	   for (int i = 0; i < count; i++) {
		   int format = supportedPreviewFormat.get(i);
	            if (ImageFormat.RGB_565 == format) {
	            	this.mSupportFormat[0] = 1;
		        } 
	            Log.e("ideal", "format: " + format);
	       }
	 }else{
	     /**Deal not PIXEL_FMT_RGB565*/
		 Log.e("ideal", "Java IsDeviceCameraSupportFormat bad type not PIXEL_FMT_RGB565");
		 this.mSupportFormat[0] = 0;
	 }
	 return this.mSupportFormat;
 }
 /**
  * @brief Get closest support Size
  * @param x:x>0&&y>0
  * @param y:y>0
  * 
  * @return int[] =[0]width,[1]height,[2]supported index;
  * 
  */
 int[] GetDeviceCameraClosestSupportSize(final int x,final int y ){
	    
	   // Starts from entry 0 and compares only widths; the strict < keeps the earlier entry on
	   // ties. For x=700 and widths 640, 800, 720 the gaps are 60, 100 and 20, so 720 and index 2
	   // win.
	   Camera.Parameters param = mCamera.getParameters();
	   List<Camera.Size> supportedPreviewSize = param.getSupportedPreviewSizes();

	   int count = supportedPreviewSize.size();
	   Log.e("ideal", "Camera GetDeviceCameraClosestSupportSize count" + count);
	   Camera.Size psize = supportedPreviewSize.get(0);
	   this.mSupportSize[0] = psize.width;
	   this.mSupportSize[1] = psize.height;
	   this.mSupportSize[2] = 0;
	   int bestsub = Math.abs(x - psize.width);
	   Log.e("ideal", "Camera GetDeviceCameraClosestSupportSize 0 :" +psize.width + ":"+psize.height);
	   for (int i = 1; i < count; i++) {
		       Camera.Size size = supportedPreviewSize.get(i);
		       int sub1 = Math.abs(x- size.width);
		       if(sub1<bestsub){
		    	   bestsub = sub1;
		    	   this.mSupportSize[0] = size.width;
		    	   this.mSupportSize[1] = size.height;
		    	   this.mSupportSize[2] = i;
		       }
		       Log.e("ideal", "Camera GetDeviceCameraClosestSupportSize" + i+":"+ size.width + ":" +size.height);
	   }
	   return this.mSupportSize;
 }
 public void OpenCamera(final int cameraid){
	 Log.e("ideal", "Camera setparameter 1");
	 // Camera.open() with no argument opens the first back-facing camera and returns null if the
	 // device has none, which the check below handles.
	 mCamera = Camera.open();
	 Log.e("ideal", "Camera setparameter 11111");
	 if(mCamera ==null){
		 Log.e("ideal", "OpenCamera faild");
		 return;
	 }
	 Log.e("ideal", "Camera setparameter 2");
	 // The result arrays exist only after a successful open, and both query methods write into
	 // them.
	 this.mSupportFormat = new byte[1];
	 this.mSupportSize = new int[3];
	 Log.e("ideal", "Camera setparameter succes");
 }
 public void CloseCamera(final int cameraid){
	 this.mCamera.release();
	 Log.e("ideal", "Camera CloseCamera succes");
 }
 public void  StartView (){
	 Log.e("ideal", "Camera StartView 1");
	 Camera.Parameters param = mCamera.getParameters();
	 param.setPreviewSize(this.mSizeX ,this.mSizeY);
     int fmt = ImageFormat.NV21;
     
     // Holds a format constant first; getBitsPerPixel later turns it into a bit count.
     int bitsPerPixel = ImageFormat.NV21;
	 if(2== this.mFormatIndex){
		   Log.e("ideal", "Java SetPreviewFormat RGB565");
		   fmt = ImageFormat.RGB_565; 
		   bitsPerPixel = ImageFormat.RGB_565;
	 }
	 param.setPreviewFormat(fmt);
	 // Asks for one preview frame per second.
	 param.setPreviewFrameRate(1);
	 bitsPerPixel = ImageFormat.getBitsPerPixel(bitsPerPixel);
	 // For 640x480, NV21 gives 12 bits per pixel, so 640*480*12/8 = 460800 bytes; RGB_565 gives
	 // 16, so 614400 bytes.
	 this.mCallbackBuffer = new byte[mSizeX*mSizeY*bitsPerPixel/8];
	 Log.e("ideal", "Camera getBitsPerPixel " + bitsPerPixel);
	 mCamera.setParameters(param);
	 Log.e("ideal", "Camera getBitsPerPixel1 " + bitsPerPixel);
     Log.e("ideal", "Camera getBitsPerPixel 2 " );
	 mCamera.startPreview();
     // With setPreviewCallbackWithBuffer, frames are delivered only while a buffer is queued, so
     // the buffer must be added too.
     mCamera.setPreviewCallbackWithBuffer(this);
     mCamera.addCallbackBuffer(mCallbackBuffer);
     Log.e("ideal", "Camera StartView succes");
 }   
 public void  EndView(){
	 mCamera.stopPreview();
	 Log.e("ideal", "Camera EndView succes");
 }   
 public void Capture(){
	
 }
 public void IsCameraValid(final int cameraid){
	 
	
 }
@Override
public void onPreviewFrame(byte[] data, Camera camera) {
    Ideal.onCameraPreview();
    // Re-queues the same array so the next frame can arrive; the camera may write into it again
    // afterwards, so frame data holds only until this point.
    camera.addCallbackBuffer(mCallbackBuffer);
}
	
    
 
}
