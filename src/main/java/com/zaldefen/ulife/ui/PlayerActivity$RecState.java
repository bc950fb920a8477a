package com.zaldefen.ulife.ui;

/**
 *  video record state
 */
public enum PlayerActivity$RecState{
	START,
	PAUSE,
	STOP
}
