/*
 * UI hooks for a Conn call; only onSuccess and onFailure must be implemented.
 */
package com.galsavio.yeedriving.utils.connection.callback;

public abstract class ViewCallBack{

	public void onConnectionStart() {
	}

	public abstract void onSuccess();

	public abstract void onFailure(String errorReason);

	public void onConnectionFinished(){
		
	}
	
	public void onProgress(long current, long total){
		
	}
}
