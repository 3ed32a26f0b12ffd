/*
 * Maps Camera objects onto rows of the Realm table class_Camera, which has four string columns:
 * id, name, quality and resolution. The accessors find each column's index by name in
 * Realm.columnIndices, then read or write the bound row after realm.checkIfValid passes. Static
 * helpers create and check the table layout, fill a Camera from a JSONObject or a streaming
 * JsonReader, and copy an unmanaged Camera into a new managed row. Equality and hashing depend on
 * the Realm path, table name and row index, not on field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.lorvilio.dguard_android.model.Camera;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraRealmProxy extends Camera {

    @Override
    public String getId() {
        // The column index is looked up by name on every call rather than stored in the proxy.
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("Camera").get("id").longValue());
    }

    @Override
    public void setId(String value) {
        realm.checkIfValid();
        // Setters write straight into the stored row, which in Realm needs an open write
        // transaction.
        row.setString(Realm.columnIndices.get("Camera").get("id").longValue(), value);
    }

    @Override
    public String getName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("Camera").get("name").longValue());
    }

    @Override
    public void setName(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("Camera").get("name").longValue(), value);
    }

    @Override
    public String getQuality() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("Camera").get("quality").longValue());
    }

    @Override
    public void setQuality(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("Camera").get("quality").longValue(), value);
    }

    @Override
    public String getResolution() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("Camera").get("resolution").longValue());
    }

    @Override
    public void setResolution(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("Camera").get("resolution").longValue(), value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Columns are added only when the table is new, in the order id, name, quality,
        // resolution. An existing table is returned as it is, even if its columns differ, and
        // validateTable is what checks them.
        if(!transaction.hasTable("class_Camera")) {
            Table table = transaction.getTable("class_Camera");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.STRING, "quality");
            table.addColumn(ColumnType.STRING, "resolution");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_Camera");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        // A missing table passes without error; only an existing table is checked.
        if(transaction.hasTable("class_Camera")) {
            Table table = transaction.getTable("class_Camera");
            // The count must be exactly four, so a table with an extra column fails here before
            // any name is checked.
            if(table.getColumnCount() != 4)
                throw new IllegalStateException("Column count does not match");
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            // Columns are gathered by name, so their order does not matter; only names and types
            // are compared.
            for(long i = 0; i < 4; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            if(!columnTypes.containsKey("id"))
                throw new IllegalStateException("Missing column 'id'");
            if(columnTypes.get("id") != ColumnType.STRING)
                throw new IllegalStateException("Invalid type 'String' for column 'id'");
            if(!columnTypes.containsKey("name"))
                throw new IllegalStateException("Missing column 'name'");
            if(columnTypes.get("name") != ColumnType.STRING)
                throw new IllegalStateException("Invalid type 'String' for column 'name'");
            if(!columnTypes.containsKey("quality"))
                throw new IllegalStateException("Missing column 'quality'");
            if(columnTypes.get("quality") != ColumnType.STRING)
                throw new IllegalStateException("Invalid type 'String' for column 'quality'");
            if(!columnTypes.containsKey("resolution"))
                throw new IllegalStateException("Missing column 'resolution'");
            if(columnTypes.get("resolution") != ColumnType.STRING)
                throw new IllegalStateException("Invalid type 'String' for column 'resolution'");

        }
    }

    public static List<String> getFieldNames() {
        return Arrays.asList("id", "name", "quality", "resolution");
    }

    public static void populateUsingJsonObject(Camera obj, JSONObject json)
        throws JSONException {
        if(obj.realm == null) {
        }
        // org.json's isNull is true for a key that is absent as well as one set to null, so either
        // case leaves that field unchanged.
        if (!json.isNull("id")) {
            obj.setId(json.getString("id"));
        }
        if (!json.isNull("name")) {
            obj.setName(json.getString("name"));
        }
        if (!json.isNull("quality")) {
            obj.setQuality(json.getString("quality"));
        }
        if (!json.isNull("resolution")) {
            obj.setResolution(json.getString("resolution"));
        }
    }

    public static void populateUsingJsonStream(Camera obj, JsonReader reader)
        throws IOException {
        if(obj.realm == null) {
        }
        // The reader must be positioned at the start of an object, and endObject consumes its
        // closing brace.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A known name whose value is JSON null falls through to skipValue, which consumes the
            // null. For example, {"id":null,"name":"x","extra":1} leaves id unchanged, sets name
            // to "x" and skips extra.
            if (name.equals("id") && reader.peek() != JsonToken.NULL) {
                obj.setId((String) reader.nextString());
            } else if (name.equals("name") && reader.peek() != JsonToken.NULL) {
                obj.setName((String) reader.nextString());
            } else if (name.equals("quality") && reader.peek() != JsonToken.NULL) {
                obj.setQuality((String) reader.nextString());
            } else if (name.equals("resolution") && reader.peek() != JsonToken.NULL) {
                obj.setResolution((String) reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public static Camera copyOrUpdate(Realm realm, Camera object, boolean update, Map<RealmObject,RealmObject> cache) {
        // The update flag is not used, and each call creates a new row through copy.
        return copy(realm, object, update, cache);
    }

    public static Camera copy(Realm realm, Camera newObject, boolean update, Map<RealmObject,RealmObject> cache) {
        // createObject adds a row, which needs an open write transaction. The cache maps the
        // source object to the new managed one.
        Camera realmObject = realm.createObject(Camera.class);
        cache.put(newObject, (RealmObject) realmObject);

        // Null fields are stored as "", so an unmanaged Camera with a null name gives a row whose
        // name is "".
        realmObject.setId(newObject.getId() != null ? newObject.getId() : "");
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        realmObject.setQuality(newObject.getQuality() != null ? newObject.getQuality() : "");
        realmObject.setResolution(newObject.getResolution() != null ? newObject.getResolution() : "");
        return realmObject;
    }

    static Camera update(Realm realm, Camera realmObject, Camera newObject, Map<RealmObject, RealmObject> cache) {
        // This writes into the given managed object using the same null-to-"" rule as copy and
        // adds no row.
        realmObject.setId(newObject.getId() != null ? newObject.getId() : "");
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        realmObject.setQuality(newObject.getQuality() != null ? newObject.getQuality() : "");
        realmObject.setResolution(newObject.getResolution() != null ? newObject.getResolution() : "");
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object returns this text without touching its row.
        if (!isValid()) {
            return "Invalid object";
        }
        // The result has the form Camera =
        // [{id:7},{name:Front},{quality:HD},{resolution:640x480}].
        StringBuilder stringBuilder = new StringBuilder("Camera = [");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(getName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{quality:");
        stringBuilder.append(getQuality());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{resolution:");
        stringBuilder.append(getResolution());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // This combines the path, the table name and the row index with the 17/31 multiply-and-add
        // scheme. The index's high 32 bits are XORed into its low 32 bits, so row index 5 adds 5.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes must match exactly, so a plain unmanaged Camera never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        CameraRealmProxy aCamera = (CameraRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aCamera.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aCamera.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two distinct proxy instances bound to the same row of the same table and file compare
        // equal.
        if (row.getIndex() != aCamera.row.getIndex()) return false;

        return true;
    }

}
