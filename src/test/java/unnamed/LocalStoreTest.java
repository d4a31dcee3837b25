/*
 * Plain JUnit tests of the app's Realm mappers. They save users with their sites, and posts with
 * their site, then read them back. Every write goes through one Realm instance on the test thread.
 * Every read uses readElsewhere, which opens another instance on a worker thread, so a test passes
 * only if the data is shared between instances. The last test saves the same user twice and checks
 * that this updates the existing row rather than adding a second one.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import io.realm.Realm;

import org.junit.Test;

/**
 * The app's mappers on the in-memory store: what one Realm instance saves, another one of the
 * same process finds.
 */
public class LocalStoreTest {

    /**
     * A plain Gson, without the app's own settings, parses the fixture JSON into the request
     * classes.
     */
    private static final Gson GSON = new Gson();

    /** Reads through a Realm instance of its own, on another thread. */
    private static <T> T readElsewhere(Function<Realm, T> read) throws Exception {
        // A new single-thread executor on each call keeps the read on its own thread, and so on
        // its own Realm instance.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // The instance is closed before the result returns. Callers must therefore turn Realm
            // objects into plain values, such as a String or a Long array, inside read.
            Callable<T> task = () -> {
                Realm realm = Realm.getDefaultInstance();
                try {
                    return read.apply(realm);
                } finally {
                    realm.close();
                }
            };
            // get() waits for the read. A failure on the worker comes back here wrapped in an
            // ExecutionException.
            return executor.submit(task).get();
        } finally {
            executor.shutdown();
        }
    }

    private static void saveUser(String json) {
        Realm realm = Realm.getDefaultInstance();
        try {
            // Each save opens and closes its own instance, so later reads can't lean on an
            // instance still open on this thread.
            new UserSiteMapper(realm, new Config()).save(GSON.fromJson(json, UserSitesRequest.class));
        } finally {
            realm.close();
        }
    }

    @Test
    public void userSavedWithItsSitesIsFoundByIdAndBySiteIds() throws Exception {
        saveUser("{\"id\":7,\"name\":\"Anna\",\"sites\":[{\"id\":1,\"name\":\"North\"},{\"id\":2,\"name\":\"South\"}]}");

        assertEquals("Anna", readElsewhere(realm -> new UserDao(realm).findById(7).getName()));
        // assertArrayEquals compares in order, so the site ids must come back as 1 then 2, the
        // order they have in the JSON.
        assertArrayEquals(new Long[]{1L, 2L},
                readElsewhere(realm -> new UserSiteMapper(realm, new Config()).findSiteIdsByUserId(7)));
    }

    @Test
    public void postLinkedToItsSiteIsFoundByPostIdAndBySiteIds() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        try {
            new PostSiteMapper(realm, new Config()).map(GSON.fromJson(
                    "{\"id\":11,\"text\":\"Spill by dock 4\",\"site\":{\"id\":3,\"name\":\"East\"}}", IssueSiteRequest.class));
        } finally {
            realm.close();
        }

        assertEquals(3L, (long) readElsewhere(realm1 -> new PostSiteMapper(realm1, new Config()).findSiteByPostId(11).getId()));
        assertArrayEquals(new Long[]{11L},
                readElsewhere(realm1 -> new PostSiteMapper(realm1, new Config()).findPostIdsBySiteIds(new Long[]{3L, 99L})));
    }

    @Test
    public void savingAUserAgainUpdatesItsRow() throws Exception {
        saveUser("{\"id\":8,\"name\":\"Lars\",\"sites\":[{\"id\":5,\"name\":\"West\"}]}");
        saveUser("{\"id\":8,\"name\":\"Lars Berg\",\"sites\":[{\"id\":5,\"name\":\"West\"}]}");

        // Counting User3 rows with id 8 finds one, so saving the same id again did not add a row.
        assertEquals(1, (int) readElsewhere(realm -> realm.where(User3.class).equalTo("id", 8L).findAll().size()));
        assertEquals("Lars Berg", readElsewhere(realm -> new UserDao(realm).findById(8).getName()));
    }
}
