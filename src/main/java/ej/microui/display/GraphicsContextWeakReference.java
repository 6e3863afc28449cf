package ej.microui.display;

public class GraphicsContextWeakReference extends OffscreenWeakReference {
	

	/**
	 * Create a reference to the given GraphicsContext, and associate the given native ID.
	 * @param ref
	 *            the referenced graphics context
	 * @param nativeId
	 *            the native ID
	 */
	public GraphicsContextWeakReference(Object ref, int nativeId) {
		super(ref, nativeId);
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// The tab separates the label from the native id that follows.
		buf.append("GraphicsContext:\t");
		nativeIDToString(buf);
		return buf.toString();
	}
}
