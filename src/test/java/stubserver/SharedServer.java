package stubserver;

/**
 * The one stub server of a test run. This package is loaded outside Robolectric's sandboxes
 * (AppTestRunner), so every test class shares the same instance.
 */
public final class SharedServer {

	private static StubServer server;

	private SharedServer() {
	}

	public static synchronized StubServer get(int port) throws Exception {
		if (server == null) {
			server = new StubServer();
			server.start(port);
		}
		return server;
	}
}
