/*
 * Lists the entity classes that AccountDBHelper creates tables for; Account is the only one.
 */
package com.dordenix.arc.storage.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.dordenix.arc.bean.Account;

public final class AccountTables extends OrmLiteConfigUtil {
    static final Class[] TABLES = new Class[]{
            Account.class
    };
}
