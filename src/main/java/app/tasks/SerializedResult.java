/*
 * Immutable Serializable pair of a DeviceInfo and an int status; serializing it needs DeviceInfo
 * to be Serializable too.
 */
package app.tasks;

import java.io.Serializable;

import app.discovery.DeviceInfo;

public final class SerializedResult implements Serializable {
	public final DeviceInfo result;
	public final int status;
	public SerializedResult(DeviceInfo result, int status) {
		this.result = result;
		this.status = status;
	}
}
