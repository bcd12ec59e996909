/*
 * Status kinds, each bound to a fixed numeric id.
 */
package hr.fenmera.adeoesdc.event;

public enum NotificationType {
	SC_INSERTED_ESDC_NOT_CONFIGURED(1),
	SC_INSERTED_NO_PIN(2),
	ESDC_READY(3),
	SC_MISSING_OR_UNAVAILABLE(4),
	AUDIT_IN_PROGRESS(5),
	FIRMWARE_UPDATE_IN_PROGRESS(6),
	AUDIT_DATA_STORAGE_ALMOST_FULL(7),
	AUDIT_DATA_STORAGE_FULL(8),
	TIME_FOR_AUDIT(9),
	COMMANDS_IN_PROGRESS(10);
		
	/**
	 * HomeFragment.refreshNotification builds the resource name notification_text_<id> from this
	 * value, so ESDC_READY looks up notification_text_3.
	 */
	int notificationId;

	private NotificationType(int notificationId) {
		this.notificationId = notificationId;
	}

	public int getNotificationId() {
		return notificationId;
	}

}
