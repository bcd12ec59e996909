package hr.fenmera.adeoesdc.model;

import java.util.LinkedHashMap;

/**
 * TaxCore's environment parameters (organisation, endpoints, NTP server, languages and the like),
 * kept as TaxCore sent them and handed on unchanged to the POS.
 */
public class EnvironmentParameters extends LinkedHashMap<String, Object> {
}
