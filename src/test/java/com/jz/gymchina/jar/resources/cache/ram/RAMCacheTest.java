/*
 * Integration tests for the in-memory directory and group-directory caches. Each test builds a
 * fresh Spring context over its own H2 in-memory database, seeds rows through jOOQ, then fetches a
 * cache bean and checks its lookups. Refresh tests call syncRefreshCacheInfo and poll with await
 * until the new state appears, instead of asserting at once.
 */
package com.jz.gymchina.jar.resources.cache.ram;

import static com.jz.jooq.gymchina.resources.Tables.GROUP_DIR;
import static com.jz.jooq.gymchina.resources.Tables.GYM_DIRECTORY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.Resources;

import java.util.Collection;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.h2.jdbcx.JdbcDataSource;
import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

/**
 * 目录缓存/组目录缓存: 在 H2 内存库上, 按应用的方式装配 Spring 上下文
 */
public class RAMCacheTest {

    /** 测试配置(不加 @Configuration, 免得被示例的包扫描拾取) */
    @ComponentScan("com.jz.gymchina.jar.resources")
    static class TestConfig {
        @Bean
        public DSLContext dslContext() throws Exception {
            JdbcDataSource dataSource = new JdbcDataSource();
            // A random UUID gives each context its own database. DB_CLOSE_DELAY=-1 keeps the
            // in-memory data after connections close, and DATABASE_TO_LOWER folds unquoted
            // identifiers to lower case.
            dataSource.setURL("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
            DSLContext dsl = DSL.using(dataSource, SQLDialect.H2);
            dsl.execute(Resources.toString(Resources.getResource("sql/schema.sql"), Charsets.UTF_8));
            return dsl;
        }
    }

    private AnnotationConfigApplicationContext context;
    private DSLContext dsl;

    @Before
    public void setUp() {
        context = new AnnotationConfigApplicationContext(TestConfig.class);
        dsl = context.getBean(DSLContext.class);
    }

    @After
    public void tearDown() {
        context.close();
    }

    private void directory(String id, String parentId, int status) {
        // Values are positional (id, parent id, name, status), so they must follow the table's
        // column order in sql/schema.sql. The name is derived from the id, e.g. name-a.
        dsl.insertInto(GYM_DIRECTORY).values(id, parentId, "name-" + id, status).execute();
    }

    private void link(String gid, String dirId) {
        dsl.insertInto(GROUP_DIR).values(gid, dirId).execute();
    }

    /** 两棵树: r1 -> (a -> a1, b), r2(parent_id 为 ''); off 已下线 */
    private RAMDirectoryCache loadTree() {
        directory("r1", null, 1);
        directory("a", "r1", 1);
        directory("b", "r1", 1);
        directory("a1", "a", 1);
        // r2 has an empty-string parent yet is expected among the roots, so '' counts as no
        // parent, as null does; off (status 0) is expected to have no name.
        directory("r2", "", 1);
        directory("off", "r1", 0);
        return context.getBean(RAMDirectoryCache.class);
    }

    private static void await(BooleanSupplier outcome) throws InterruptedException {
        // Polls every 20 ms for up to 10 000 ms; the first check past the deadline fails with
        // "timed out".
        long deadline = System.currentTimeMillis() + 10_000;
        while (!outcome.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** 反复后台刷新, 同时读取: 读到的结果不应为空或残缺 */
    private static void readWhileRefreshing(Runnable refresh, BooleanSupplier read) {
        // 200 refreshes, each followed by 1000 reads, make 200 000 reads that must all return
        // true.
        for (int i = 0; i < 200; i++) {
            refresh.run();
            for (int j = 0; j < 1000; j++) {
                assertTrue(read.getAsBoolean());
            }
        }
    }

    private static <T> void assertSameElements(Collection<T> expected, Collection<T> actual) {
        // Set equality ignores order, and the size check then catches repeats: expected [a, b]
        // against actual [a, b, a] gives equal sets but sizes 2 and 3.
        assertEquals(Sets.newHashSet(expected), Sets.newHashSet(actual));
        assertEquals(expected.size(), actual.size());
    }

    @Test
    public void loadsOnlineTreeAndAnswersLookups() {
        RAMDirectoryCache cache = loadTree();

        // A leaf has null children. Ancestors are listed nearest first: a1 gives [a, r1], and [a1,
        // a, r1] when self is included.
        assertSameElements(Lists.newArrayList("r1", "r2"), cache.getRoots());
        assertEquals("r1", cache.getRoot("a1"));
        assertEquals("r2", cache.getRoot("r2"));
        assertSameElements(Lists.newArrayList("a", "b"), cache.getChildren("r1"));
        assertNull(cache.getChildren("a1"));
        assertSameElements(Lists.newArrayList("a", "b", "a1"), cache.getPosterities("r1"));
        assertEquals(Lists.newArrayList("a", "r1"), cache.getAncestors("a1", false));
        assertEquals(Lists.newArrayList("a1", "a", "r1"), cache.getAncestors("a1", true));
        assertEquals(Lists.newArrayList(), cache.getAncestors("r2", false));
        assertEquals("name-a", cache.getDirectoryName("a"));
        assertNull(cache.getDirectoryName("off"));
        assertTrue(cache.isHaveChildren("a"));
        assertFalse(cache.isHaveChildren("a1"));
    }

    @Test
    public void reloadsTreeInBackgroundAndClearsWhenNoneOnline() throws InterruptedException {
        RAMDirectoryCache cache = loadTree();
        readWhileRefreshing(cache::syncRefreshCacheInfo, () -> Lists.newArrayList("a", "b").equals(cache.getChildren("r1")));

        // Deleting a1 leaves a childless, and adding c gives r2 its first child; the await waits
        // for r2's child before the other checks.
        dsl.deleteFrom(GYM_DIRECTORY).where(GYM_DIRECTORY.ID.eq("a1")).execute();
        directory("c", "r2", 1);
        cache.syncRefreshCacheInfo();
        await(() -> cache.isHaveChildren("r2"));
        assertFalse(cache.isHaveChildren("a"));
        assertEquals(Lists.newArrayList("c", "r2"), cache.getAncestors("c", true));

        // With every status set to 0 no directory is online, so roots, children and ancestors are
        // all expected to end up empty.
        dsl.update(GYM_DIRECTORY).set(GYM_DIRECTORY.STATUS, 0).execute();
        cache.syncRefreshCacheInfo();
        await(() -> cache.getRoots().isEmpty());
        assertFalse(cache.isHaveChildren("r1"));
        assertTrue(cache.getAncestors("c", false).isEmpty());
    }

    @Test
    public void loadsGroupLinks() {
        link("g1", "d1");
        link("g1", "d2");
        link("g2", "d2");
        link("g2", "d3");
        RAMGroupDirectoryCache cache = context.getBean(RAMGroupDirectoryCache.class);

        // Results are unioned over the groups: d2, linked to both g1 and g2, appears once, and the
        // unknown group "none" adds nothing.
        assertEquals(Sets.newHashSet("d1", "d2", "d3"), cache.getDirectoriesForGroups(Lists.newArrayList("g1", "g2", "none")));
        assertEquals(Sets.newHashSet("d1", "d2"), cache.getDirectoriesForGroups(Lists.newArrayList("g1")));
    }

    @Test
    public void reloadsGroupLinksInBackground() throws InterruptedException {
        link("g1", "d1");
        RAMGroupDirectoryCache cache = context.getBean(RAMGroupDirectoryCache.class);
        readWhileRefreshing(cache::syncRefreshCacheInfo, () -> cache.getDirectoriesForGroups(Lists.newArrayList("g1")).contains("d1"));

        // All links are replaced by a single g2→d2 link, so after the refresh g1 must come back
        // empty.
        dsl.deleteFrom(GROUP_DIR).execute();
        link("g2", "d2");
        cache.syncRefreshCacheInfo();
        await(() -> cache.getDirectoriesForGroups(Lists.newArrayList("g2")).contains("d2"));
        assertTrue(cache.getDirectoriesForGroups(Lists.newArrayList("g1")).isEmpty());
    }

}
