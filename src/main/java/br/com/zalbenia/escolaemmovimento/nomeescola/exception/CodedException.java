/*
 * Checked exception that carries a string code beside its message, returned by getCode.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.exception;

public class CodedException extends Exception {

	private String code;

	public CodedException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
