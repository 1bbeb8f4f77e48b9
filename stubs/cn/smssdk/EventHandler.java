// Stand-in for the SMS verification-code SDK, which no registry serves: told the outcome of each code request and check.
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
