package pl.ralronix.automodpack_core.utils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/** Fetches a body from the first of several sources that serves a usable one, and remembers it. */
public final class FetchCache {

	private static final FetchCache SHARED = new FetchCache();

	private final HttpClient client = HttpClient.newHttpClient();
	/** Keyed by the first source, so that every mirror of one list shares one stored body. */
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();

	private FetchCache() {
	}

	/** The one cache of the process, so that what one check stored is seen by the next. */
	public static FetchCache shared() {
		return SHARED;
	}

	/** The first non-null parse of a 200 reply from the sources in order, else null; exceptional past the deadline. */
	public <T> CompletableFuture<T> get(final List<String> sources, final Function<byte[], T> parse, final Duration deadline) {
		return fetch(sources, 0, parse).orTimeout(deadline.toMillis(), TimeUnit.MILLISECONDS);
	}

	public byte[] stored(final String url) {
		return bodies.get(url);
	}

	private <T> CompletableFuture<T> fetch(final List<String> sources, final int index, final Function<byte[], T> parse) {
		if (index == sources.size()) {
			return CompletableFuture.completedFuture(null);
		}
		// Async, so that a slow source holds no thread; a bad URI fails this source alone.
		return CompletableFuture.supplyAsync(() -> HttpRequest.newBuilder(URI.create(sources.get(index))).build())
				.thenCompose(request -> client.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray()))
				.handle((reply, failed) -> {
					try {
						final T parsed = failed == null && reply.statusCode() == 200 ? parse.apply(reply.body()) : null;
						if (parsed != null) {
							bodies.put(sources.get(0), reply.body());
						}
						return parsed;
					} catch (final RuntimeException unparsable) {
						return null;
					}
				})
				.thenCompose(parsed -> parsed != null ? CompletableFuture.completedFuture(parsed) : fetch(sources, index + 1, parse));
	}
}
