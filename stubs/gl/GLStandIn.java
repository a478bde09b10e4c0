/*
 * Stand-in for the device's OpenGL ES 1.x renderer (GL10/GL11), which the host (GLSurfaceView's GL
 * thread) hands to the game's renderer. A renderer is not rebuilt here: nothing is drawn. It only
 * lets the engine run: it hands out texture names, reports no error and answers queries with zeros.
 */
package gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class GLStandIn implements InvocationHandler {

	private int nextName = 1;

	private GLStandIn() {
	}

	/** A GL10 that is also a GL11, as a GL10 from the host may be. */
	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class }, new GLStandIn());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
			int n = (Integer) args[0];
			if (args[1] instanceof int[]) {
				int[] names = (int[]) args[1];
				int offset = (Integer) args[2];
				for (int i = 0; i < n; i++)
					names[offset + i] = nextName++;
			} else {
				java.nio.IntBuffer names = (java.nio.IntBuffer) args[1];
				for (int i = 0; i < n; i++)
					names.put(names.position() + i, nextName++);
			}
			return null;
		}
		if (name.equals("glGetString"))
			return "";
		if (name.equals("toString"))
			return "GLStandIn";
		if (name.equals("hashCode"))
			return System.identityHashCode(proxy);
		if (name.equals("equals"))
			return proxy == args[0];
		Class<?> type = method.getReturnType();
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		// Void queries such as glGetIntegerv leave the caller's array untouched; real GL fills it.
		return null;
	}
}
