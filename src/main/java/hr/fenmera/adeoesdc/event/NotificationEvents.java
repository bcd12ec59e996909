/*
 * Groups NotificationReadyEvent, the sticky event that HomeFragment reads to choose the status
 * text for a NotificationType.
 */
package hr.fenmera.adeoesdc.event;

public class NotificationEvents {

	public static class NotificationReadyEvent {

		public NotificationType notificationType;

		public NotificationReadyEvent(NotificationType notificationType) {
			this.notificationType = notificationType;
		}
	}

}
