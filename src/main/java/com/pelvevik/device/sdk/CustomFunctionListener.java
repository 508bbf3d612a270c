/*
 * Callback contract with no implementation shown. It covers video container setup, notifications
 * and queries about whether the camera and audio are open, key-style events, a dialog flow for
 * opening the camera or audio, connect-loading display, and quitting control.
 */
package com.pelvevik.device.sdk;

import android.widget.FrameLayout;

public interface CustomFunctionListener {


	void initVideoContainer(FrameLayout container);
	
	void cameraOpened();

	void audioOpened();

	void cameraClosed();

	void audioClosed();


	boolean audioIsOpened();

	boolean cameraIsOpened();
	
	
	void sendHomeEvent();

	void sendBackEvent();

	void sendTaskEvent();

	void sendVoiceDownEvent();

	void sendVoiceUpEvent();

	void switchCamera();


	void showAskOpenCameraOrAudioDialog(boolean cam, boolean audio);
	
	boolean needShowAskOpenCameraOrAudioDialog(boolean cam, boolean audio);
	
	void selectOpenCameraOrAudio(boolean cam, boolean audio);
	
	void selectDenyOpenCameraOrAudio(boolean cam, boolean audio);
	
	
	void showConnectLoading();
	
	void hideConnectLoading();
	
	void quitControl();
	
}
