/*
 * Maps a ServidorProperties object onto a row of the "class_ServidorProperties" table, with a
 * string serverId, an integer amountOfCameras and a link list to Camera rows. The accessors
 * resolve each column index by class name and field name through Realm.columnIndices and then read
 * or write the current row. The static helpers build or check the table schema, fill an object
 * from JSON (either a parsed object or a stream) and copy a standalone object into a Realm. Camera
 * data is handed to CameraRealmProxy at each of these steps, so the Camera table and helpers must
 * agree with the link column here.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.lorvilio.dguard_android.model.ServidorProperties;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances wrap a single row; realm and row come from the superclass, and every accessor reads
 * through them instead of through Java fields.
 */
public class ServidorPropertiesRealmProxy extends ServidorProperties {

    @Override
    public String getServerId() {
        // The validity check runs first so that a closed Realm or a deleted row fails here rather
        // than in the native row read.
        realm.checkIfValid();
        return row.getString(Realm.columnIndices.get("ServidorProperties").get("serverId"));
    }

    @Override
    public void setServerId(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("ServidorProperties").get("serverId"), value);
    }

    @Override
    public int getAmountOfCameras() {
        realm.checkIfValid();
        // The column stores a long, and the cast keeps only its low 32 bits, so values outside the
        // int range come back changed.
        return (int) row.getLong(Realm.columnIndices.get("ServidorProperties").get("amountOfCameras"));
    }

    @Override
    public void setAmountOfCameras(int value) {
        realm.checkIfValid();
        row.setLong(Realm.columnIndices.get("ServidorProperties").get("amountOfCameras"), value);
    }

    @Override
    public RealmList<com.lorvilio.dguard_android.model.Camera> getSelectedCameras() {
        // A new RealmList view is built over the row's live link list on each call, so changes
        // made through it go straight to the stored links.
        return new RealmList<com.lorvilio.dguard_android.model.Camera>(com.lorvilio.dguard_android.model.Camera.class, row.getLinkList(Realm.columnIndices.get("ServidorProperties").get("selectedCameras")), realm);
    }

    @Override
    public void setSelectedCameras(RealmList<com.lorvilio.dguard_android.model.Camera> value) {
        // Every existing link is dropped first, so the stored list ends up holding exactly the
        // elements of value, in order; a null value leaves it empty.
        LinkView links = row.getLinkList(Realm.columnIndices.get("ServidorProperties").get("selectedCameras"));
        links.clear();
        if (value != null) {
            for (RealmObject linkedObject : (RealmList<? extends RealmObject>) value) {
                // Only the row index of each element is stored, so each element must already be
                // backed by a row in the Camera table.
                links.add(linkedObject.row.getIndex());
            }
        }
    }

    /**
     * Returns the existing table unchanged if it is present; otherwise it creates it with the
     * three columns in this order.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ServidorProperties")) {
            Table table = transaction.getTable("class_ServidorProperties");
            table.addColumn(ColumnType.STRING, "serverId");
            table.addColumn(ColumnType.INTEGER, "amountOfCameras");
            // The Camera table is created first when absent, because the link-list column needs
            // its target table to exist.
            if (!transaction.hasTable("class_Camera")) {
                CameraRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "selectedCameras", transaction.getTable("class_Camera"));
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_ServidorProperties");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_ServidorProperties")) {
            Table table = transaction.getTable("class_ServidorProperties");
            // The count must be exactly 3, so an extra column fails here even when all three
            // expected columns are present.
            if (table.getColumnCount() != 3) {
                throw new IllegalStateException("Column count does not match");
            }
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            // The first three columns are collected by name, so the checks below do not depend on
            // their position.
            for (long i = 0; i < 3; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            if (!columnTypes.containsKey("serverId")) {
                throw new IllegalStateException("Missing column 'serverId'");
            }
            if (columnTypes.get("serverId") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'serverId'");
            }

            if (!columnTypes.containsKey("amountOfCameras")) {
                throw new IllegalStateException("Missing column 'amountOfCameras'");
            }
            if (columnTypes.get("amountOfCameras") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'int' for column 'amountOfCameras'");
            }

            if (!columnTypes.containsKey("selectedCameras")) {
                throw new IllegalStateException("Missing column 'selectedCameras'");
            }
            if (columnTypes.get("selectedCameras") != ColumnType.LINK_LIST) {
                throw new IllegalStateException("Invalid type 'Camera' for column 'selectedCameras'");
            }
            // The link column is valid only if the table it points to exists as well.
            if (!transaction.hasTable("class_Camera")) {
                throw new IllegalStateException("Missing table 'class_Camera' for column 'selectedCameras'");
            }
        }
    }

    public static List<String> getFieldNames() {
        return Arrays.asList("serverId", "amountOfCameras", "selectedCameras");
    }

    public static void populateUsingJsonObject(ServidorProperties obj, JSONObject json) throws JSONException {
        // An object with no Realm is filled in memory; otherwise nested cameras are created as
        // rows in that object's Realm.
        boolean standalone = obj.realm == null;

        // isNull is true both for a missing key and for an explicit JSON null, so either one
        // leaves the current value untouched.
        if (!json.isNull("serverId")) {
            obj.setServerId((String) json.getString("serverId"));
        }
        if (!json.isNull("amountOfCameras")) {
            obj.setAmountOfCameras((int) json.getInt("amountOfCameras"));
        }
        if (!json.isNull("selectedCameras")) {
            // Only a standalone object gets a fresh list; a managed object keeps its links and the
            // parsed cameras are appended after them.
            if (standalone) obj.setSelectedCameras(new RealmList<com.lorvilio.dguard_android.model.Camera>());
            JSONArray jsonArray = json.getJSONArray("selectedCameras");
            for (int i = 0; i < jsonArray.length(); i++) {
                // In the managed case each camera row is created before it is filled, so a JSON
                // error partway through leaves rows that are already created and partly filled.
                com.lorvilio.dguard_android.model.Camera item = standalone ? new com.lorvilio.dguard_android.model.Camera() : obj.realm.createObject(com.lorvilio.dguard_android.model.Camera.class);
                CameraRealmProxy.populateUsingJsonObject(item, jsonArray.getJSONObject(i));
                obj.getSelectedCameras().add(item);
            }
        }
    }

    public static void populateUsingJsonStream(ServidorProperties obj, JsonReader reader)
            throws IOException {
        boolean standalone = obj.realm == null;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null value fails every name test and reaches skipValue below, which consumes it
            // without changing the field.
            if (name.equals("serverId") && reader.peek() != JsonToken.NULL) {
                obj.setServerId((String) reader.nextString());
            } else if (name.equals("amountOfCameras") && reader.peek() != JsonToken.NULL) {
                obj.setAmountOfCameras((int) reader.nextInt());
            } else if (name.equals("selectedCameras") && reader.peek() != JsonToken.NULL) {
                reader.beginArray();
                if (standalone) obj.setSelectedCameras(new RealmList<com.lorvilio.dguard_android.model.Camera>());
                while (reader.hasNext()) {
                    com.lorvilio.dguard_android.model.Camera item = standalone ? new com.lorvilio.dguard_android.model.Camera() : obj.realm.createObject(com.lorvilio.dguard_android.model.Camera.class);
                    CameraRealmProxy.populateUsingJsonStream(item, reader);
                    obj.getSelectedCameras().add(item);
                }
                reader.endArray();
            } else {
                // Unknown keys are skipped together with their whole value, so nested objects or
                // arrays under such keys are passed over.
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public static ServidorProperties copyOrUpdate(Realm realm, ServidorProperties object, boolean update, Map<RealmObject, RealmObject> cache) {
        // The update flag is not used here beyond being passed on to copy, which always creates a
        // new row.
        return copy(realm, object, update, cache);
    }

    public static ServidorProperties copy(Realm realm, ServidorProperties newObject, boolean update, Map<RealmObject, RealmObject> cache) {
        ServidorProperties realmObject = realm.createObject(ServidorProperties.class);
        // The source is mapped to its new row before the cameras are copied, so a camera list that
        // leads back to this object resolves to that row instead of copying it again.
        cache.put(newObject, realmObject);
        // A null serverId is written as an empty string instead of null.
        realmObject.setServerId(newObject.getServerId() != null ? newObject.getServerId() : "");
        realmObject.setAmountOfCameras(newObject.getAmountOfCameras());
        RealmList<com.lorvilio.dguard_android.model.Camera> selectedCamerasList = newObject.getSelectedCameras();
        if (selectedCamerasList != null) {
            RealmList<com.lorvilio.dguard_android.model.Camera> selectedCamerasRealmList = realmObject.getSelectedCameras();
            for (int i = 0; i < selectedCamerasList.size(); i++) {
                com.lorvilio.dguard_android.model.Camera selectedCamerasItem = selectedCamerasList.get(i);
                // The cache is keyed by source objects, so a camera already copied during this
                // operation is linked again rather than duplicated.
                com.lorvilio.dguard_android.model.Camera cacheselectedCameras = (com.lorvilio.dguard_android.model.Camera) cache.get(selectedCamerasItem);
                if (cacheselectedCameras != null) {
                    selectedCamerasRealmList.add(cacheselectedCameras);
                } else {
                    selectedCamerasRealmList.add(CameraRealmProxy.copyOrUpdate(realm, selectedCamerasList.get(i), update, cache));
                }
            }
        }

        return realmObject;
    }

    /**
     * Unlike copy, this writes into an existing row: the camera links are cleared first and
     * rebuilt from newObject, and cameras not found in the cache are copied with update set to
     * true.
     */
    static ServidorProperties update(Realm realm, ServidorProperties realmObject, ServidorProperties newObject, Map<RealmObject, RealmObject> cache) {
        realmObject.setServerId(newObject.getServerId() != null ? newObject.getServerId() : "");
        realmObject.setAmountOfCameras(newObject.getAmountOfCameras());
        RealmList<com.lorvilio.dguard_android.model.Camera> selectedCamerasList = newObject.getSelectedCameras();
        RealmList<com.lorvilio.dguard_android.model.Camera> selectedCamerasRealmList = realmObject.getSelectedCameras();
        selectedCamerasRealmList.clear();
        if (selectedCamerasList != null) {
            for (int i = 0; i < selectedCamerasList.size(); i++) {
                com.lorvilio.dguard_android.model.Camera selectedCamerasItem = selectedCamerasList.get(i);
                com.lorvilio.dguard_android.model.Camera cacheselectedCameras = (com.lorvilio.dguard_android.model.Camera) cache.get(selectedCamerasItem);
                if (cacheselectedCameras != null) {
                    selectedCamerasRealmList.add(cacheselectedCameras);
                } else {
                    selectedCamerasRealmList.add(CameraRealmProxy.copyOrUpdate(realm, selectedCamerasList.get(i), true, cache));
                }
            }
        }
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object is reported without reading the row, which would fail. A valid one
        // prints, for example, ServidorProperties =
        // [{serverId:abc},{amountOfCameras:2},{selectedCameras:RealmList<Camera>[2]}].
        if (!isValid()) return "Invalid object";
        StringBuilder stringBuilder = new StringBuilder("ServidorProperties = [");
        stringBuilder.append("{serverId:");
        stringBuilder.append(getServerId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{amountOfCameras:");
        stringBuilder.append(getAmountOfCameras());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{selectedCameras:");
        stringBuilder.append("RealmList<Camera>[").append(getSelectedCameras().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash uses the Realm path, the table name and the row index, matching the three
        // values that equals compares, so equal proxies get equal hashes.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The two halves of the long are XORed together before the cast, so both count. For
        // example, a row index of 4294967297 (2^32 + 1) gives 4294967296 ^ 1 ... more precisely
        // (2^32 + 1) ^ 1 = 2^32, which casts to 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means that only two proxies of this class can be equal, never a
        // proxy and a plain ServidorProperties.
        if (o == null || getClass() != o.getClass()) return false;

        ServidorPropertiesRealmProxy aServidorProperties = (ServidorPropertiesRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aServidorProperties.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;;

        String tableName = row.getTable().getName();
        String otherTableName = aServidorProperties.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal when they point at the same row index of the same table in the
        // same Realm file, whatever their field values are.
        if (row.getIndex() != aServidorProperties.row.getIndex()) return false;

        return true;
    }
}
