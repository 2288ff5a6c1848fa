/*
 * Wraps a single message string with a getter and setter.
 */
package org.evleto.gpsmon.modules;

public class CustomMessage {
	
	private String _customMessage;

	public CustomMessage(String customMessage) {
		super();
		set_customMessage(customMessage);
	}

	public String get_customMessage() {
		return _customMessage;
	}

	public void set_customMessage(String _customMessage) {
		this._customMessage = _customMessage;
	}
}
