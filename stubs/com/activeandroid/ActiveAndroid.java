// Stand-in for the ActiveAndroid ORM (not served by a registry): opens the database named by the
// manifest's <application> meta-data AA_DB_NAME (default Application.db) at version AA_DB_VERSION
// (default 1), registers the TypeSerializers listed in AA_SERIALIZERS (comma-separated class
// names) and runs transactions. Tables are created by TableInfo on first use.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.activeandroid.serializer.TypeSerializer;

import java.util.HashMap;
import java.util.Map;

public final class ActiveAndroid {

    private static SQLiteOpenHelper sHelper;
    static final Map<Class<?>, TypeSerializer> sSerializers = new HashMap<>();

    private ActiveAndroid() {
    }

    @SuppressWarnings("deprecation")
    public static synchronized void initialize(Context context) {
        if (sHelper != null)
            sHelper.close();
        sSerializers.clear();
        TableInfo.reset();
        Bundle meta = null;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (meta == null)
            meta = new Bundle();
        Object serializers = meta.get("AA_SERIALIZERS");
        if (serializers != null) {
            for (String name : serializers.toString().split(",")) {
                if (name.trim().isEmpty())
                    continue;
                try {
                    TypeSerializer s = (TypeSerializer) Class.forName(name.trim()).getDeclaredConstructor().newInstance();
                    sSerializers.put(s.getDeserializedType(), s);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("AA_SERIALIZERS: cannot create " + name.trim(), e);
                }
            }
        }
        Object name = meta.get("AA_DB_NAME");
        Object version = meta.get("AA_DB_VERSION");
        sHelper = new SQLiteOpenHelper(context,
                name != null ? name.toString() : "Application.db", null,
                version != null ? Integer.parseInt(version.toString()) : 1) {
            // Both callbacks do nothing here, unlike ActiveAndroid, whose helper creates every
            // model table when the database is created and runs the SQL scripts in
            // assets/migrations on an upgrade; here tables come only from TableInfo.of, and
            // raising AA_DB_VERSION changes no schema.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null)
            throw new IllegalStateException("ActiveAndroid is not initialized: the Application must extend com.activeandroid.app.Application");
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
