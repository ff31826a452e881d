/*
 * Holds a single int result value, assigned through setResult.
 */
package valbevo.model;

public class ResultInfo {

	private int result;
	public void setResult(int result) {
		this.result = result;
	}
}
