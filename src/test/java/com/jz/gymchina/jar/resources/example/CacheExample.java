/*
 * Command-line demo that wires the caches the way an application would, against MariaDB, then
 * prints every directory lookup for one id and the directories linked to a list of groups.
 * Connection settings come from system properties, with a localhost URL as the default; user and
 * password stay null when unset.
 */
package com.jz.gymchina.jar.resources.example;

import com.jz.gymchina.jar.resources.cache.ram.RAMDirectoryCache;
import com.jz.gymchina.jar.resources.cache.ram.RAMGroupDirectoryCache;

import java.util.Arrays;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.mariadb.jdbc.MariaDbDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * 示例: 按应用的方式, 在 MariaDB 上运行目录缓存与组目录缓存
 *
 * @apiNote 参数: 目录ID [组ID ...]; 连接: -Djdbc.url -Djdbc.user -Djdbc.password
 */
public class CacheExample {

    public static void main(String[] args) throws Exception {
        MariaDbDataSource dataSource = new MariaDbDataSource(
                System.getProperty("jdbc.url", "jdbc:mariadb://localhost:3306/gymchina_resources"));
        dataSource.setUser(System.getProperty("jdbc.user"));
        dataSource.setPassword(System.getProperty("jdbc.password"));
        DSLContext dslContext = DSL.using(dataSource, SQLDialect.MARIADB);

        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // The DSLContext is registered before scan and refresh, so the scanned services can have
        // it autowired when refresh creates them.
        context.registerBean(DSLContext.class, () -> dslContext);
        context.scan("com.jz.gymchina.jar.resources");
        context.refresh();

        RAMDirectoryCache directoryCache = context.getBean(RAMDirectoryCache.class);
        // args[0] is required; with no arguments this throws ArrayIndexOutOfBoundsException.
        String directoryId = args[0];
        System.out.println("roots: " + directoryCache.getRoots());
        System.out.println("name: " + directoryCache.getDirectoryName(directoryId));
        System.out.println("root: " + directoryCache.getRoot(directoryId));
        System.out.println("children: " + directoryCache.getChildren(directoryId));
        System.out.println("posterities: " + directoryCache.getPosterities(directoryId));
        System.out.println("ancestors: " + directoryCache.getAncestors(directoryId, false));
        System.out.println("ancestors with self: " + directoryCache.getAncestors(directoryId, true));
        System.out.println("has children: " + directoryCache.isHaveChildren(directoryId));

        RAMGroupDirectoryCache groupDirectoryCache = context.getBean(RAMGroupDirectoryCache.class);
        System.out.println("directories for groups: "
                + groupDirectoryCache.getDirectoriesForGroups(Arrays.asList(args).subList(1, args.length)));

        context.close();
    }

}
