package com.renretix.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Brazilian state names by their two-letter code, as the CEP service gives the state.
 */
public class StateNames {

	/**
	 * The map holds 27 entries: 26 states and DF. It is filled once in the static block and never
	 * changed after.
	 */
	private static final Map<String, String> NAMES = new HashMap<String, String>();
	static {
		NAMES.put("AC", "Acre");
		NAMES.put("AL", "Alagoas");
		NAMES.put("AP", "Amap\u00e1");
		NAMES.put("AM", "Amazonas");
		NAMES.put("BA", "Bahia");
		NAMES.put("CE", "Cear\u00e1");
		NAMES.put("DF", "Distrito Federal");
		NAMES.put("ES", "Esp\u00edrito Santo");
		NAMES.put("GO", "Goi\u00e1s");
		NAMES.put("MA", "Maranh\u00e3o");
		NAMES.put("MT", "Mato Grosso");
		NAMES.put("MS", "Mato Grosso do Sul");
		NAMES.put("MG", "Minas Gerais");
		NAMES.put("PA", "Par\u00e1");
		NAMES.put("PB", "Para\u00edba");
		NAMES.put("PR", "Paran\u00e1");
		NAMES.put("PE", "Pernambuco");
		NAMES.put("PI", "Piau\u00ed");
		NAMES.put("RJ", "Rio de Janeiro");
		NAMES.put("RN", "Rio Grande do Norte");
		NAMES.put("RS", "Rio Grande do Sul");
		NAMES.put("RO", "Rond\u00f4nia");
		NAMES.put("RR", "Roraima");
		NAMES.put("SC", "Santa Catarina");
		NAMES.put("SP", "S\u00e3o Paulo");
		NAMES.put("SE", "Sergipe");
		NAMES.put("TO", "Tocantins");
	}

	/**
	 * "SP" or "sp" gives "São Paulo". A text that is not a state code (already a name, or null) is
	 * returned as given.
	 */
	public static String getStateName(String state) {
		if (state == null) {
			return null;
		}
		// The text is trimmed and upper-cased only for the lookup, so " sp " finds "São Paulo". A
		// miss returns the text untrimmed, as given.
		String name = NAMES.get(state.trim().toUpperCase());
		return name != null ? name : state;
	}
}
