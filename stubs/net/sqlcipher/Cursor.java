/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native library
 * cannot load on this host. It hands every call on to Android's own SQLite, unencrypted. Only the
 * members that greenDAO's encrypted path calls are here.
 */
package net.sqlcipher;

/**
 * Cursor type returned by SQLiteDatabase.rawQuery.
 */
public interface Cursor extends android.database.Cursor {
}
