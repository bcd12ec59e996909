package hr.fenmera.adeoesdc.integration.cloud.model;

/**
 * The cloud's answer to sent logs; only its HTTP status is used.
 */
public class LogResponse {
}
