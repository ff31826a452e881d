/*
 * Serializable bundle of a label, a priority and enabled and visible flags, all set once by the
 * constructor, with no getters here.
 */
package common.model;

import java.io.Serializable;

public class SessionOptions implements Serializable {
	private static final long serialVersionUID = -8181859730591498519L;

	private String label;
	private int priority = 1;
	private boolean enabled;
	private boolean visible;

	public SessionOptions(String label, int priority, boolean enabled, boolean visible) {
		this.label = label;
		this.priority = priority;
		this.enabled = enabled;
		this.visible = visible;
	}
}
