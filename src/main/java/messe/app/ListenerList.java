/*
 * A generic listener registry. add and remove change the list, and fireEvent passes each listener
 * to a FireHandler, which picks the callback to call.
 */
package messe.app;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of one event, each called in the order it was added.
 */
public class ListenerList<L> {
	/**
	 * Duplicates are kept and are called once per add; remove drops only the first match.
	 */
	private List<L> listenerList = new ArrayList<L>();

	public interface FireHandler<L> {
		void fireEvent(L listener);
	}

	public void add(L listener) {
		listenerList.add(listener);
	}

	public void remove(L listener) {
		listenerList.remove(listener);
	}

	public void fireEvent(FireHandler<L> fireHandler) {
		// A copy, so a listener may remove itself while the event is fired.
		List<L> copy = new ArrayList<L>(listenerList);
		for (L l : copy) {
			fireHandler.fireEvent(l);
		}
	}
}
