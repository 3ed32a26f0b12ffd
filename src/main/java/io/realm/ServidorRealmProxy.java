/*
 * Stores a Servidor's values in a row of the "class_Servidor" table instead of in Java fields, so
 * every read and write goes straight to the database. Each accessor first calls checkIfValid on
 * the owning Realm, then resolves the column index through Realm.columnIndices by the table key
 * "Servidor" and the field name, and reads or writes the inherited row. Static helpers create or
 * check the ten-column table, list its field names, fill an object from a JSONObject or a
 * streaming JsonReader, and copy a Servidor's values into a managed object. Equality and hashing
 * depend on the Realm path, the table name and the row index, not on field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.lorvilio.dguard_android.model.Servidor;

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

/**
 * Subclasses Servidor and overrides all twenty accessors, so callers holding a Servidor reference
 * transparently read and write the row rather than the superclass's own state.
 */
public class ServidorRealmProxy extends Servidor {

    
    @Override
    public String getCod_servidor() {
        // Every accessor calls checkIfValid before it touches the row, so no column read or write
        // happens on a Realm that fails that check.
        realm.checkIfValid();
        // The column index is looked up by name on every call rather than cached in this class, so
        // the accessors depend on Realm.columnIndices holding an entry for "Servidor" with each of
        // the ten field names.
        return row.getString(Realm.columnIndices.get("Servidor").get("cod_servidor"));
    }

    @Override
    public void setCod_servidor(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("Servidor").get("cod_servidor"), value);
    }

    @Override
    public String getId() {
        realm.checkIfValid();
        return row.getString(Realm.columnIndices.get("Servidor").get("id"));
    }

    @Override
    public void setId(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("Servidor").get("id"), value);
    }

    @Override
    public String getEnderecoIp() {
        realm.checkIfValid();
        return row.getString(Realm.columnIndices.get("Servidor").get("enderecoIp"));
    }

    @Override
    public void setEnderecoIp(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("Servidor").get("enderecoIp"), value);
    }

    @Override
    public String getLogin() {
        realm.checkIfValid();
        return row.getString(Realm.columnIndices.get("Servidor").get("login"));
    }

    @Override
    public void setLogin(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("Servidor").get("login"), value);
    }

    @Override
    public String getNome() {
        realm.checkIfValid();
        return row.getString(Realm.columnIndices.get("Servidor").get("nome"));
    }

    @Override
    public void setNome(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("Servidor").get("nome"), value);
    }

    @Override
    public String getSenha() {
        realm.checkIfValid();
        return row.getString(Realm.columnIndices.get("Servidor").get("senha"));
    }

    @Override
    public void setSenha(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("Servidor").get("senha"), value);
    }

    @Override
    public String getSistemaOem() {
        realm.checkIfValid();
        return row.getString(Realm.columnIndices.get("Servidor").get("sistemaOem"));
    }

    @Override
    public void setSistemaOem(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("Servidor").get("sistemaOem"), value);
    }

    @Override
    public String getHost() {
        realm.checkIfValid();
        return row.getString(Realm.columnIndices.get("Servidor").get("host"));
    }

    @Override
    public void setHost(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("Servidor").get("host"), value);
    }

    /**
     * The porta column is stored as INTEGER and read back as a long, which is then narrowed to
     * int.
     */
    @Override
    public int getPorta() {
        realm.checkIfValid();
        // The narrowing cast keeps only the low 32 bits, so a stored 4294967297 would come back as
        // 1; values written through setPorta always fit because they start as int.
        return (int) row.getLong(Realm.columnIndices.get("Servidor").get("porta"));
    }

    @Override
    public void setPorta(int value) {
        realm.checkIfValid();
        // The int is widened to long for the INTEGER column, so every int value is stored exactly.
        row.setLong(Realm.columnIndices.get("Servidor").get("porta"), value);
    }

    @Override
    public boolean isRedirecionador() {
        realm.checkIfValid();
        return row.getBoolean(Realm.columnIndices.get("Servidor").get("redirecionador"));
    }

    @Override
    public void setRedirecionador(boolean value) {
        realm.checkIfValid();
        row.setBoolean(Realm.columnIndices.get("Servidor").get("redirecionador"), value);
    }

    /**
     * Creates the table with its ten columns when it doesn't exist yet, otherwise returns the
     * existing table as is, without checking its columns; validateTable does that check.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Servidor")) {
            Table table = transaction.getTable("class_Servidor");
            // Columns are added in the same order that getFieldNames lists them, so index 0 is
            // cod_servidor and index 9 is redirecionador in a freshly created table.
            table.addColumn(ColumnType.STRING, "cod_servidor");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.STRING, "enderecoIp");
            table.addColumn(ColumnType.STRING, "login");
            table.addColumn(ColumnType.STRING, "nome");
            table.addColumn(ColumnType.STRING, "senha");
            table.addColumn(ColumnType.STRING, "sistemaOem");
            table.addColumn(ColumnType.STRING, "host");
            table.addColumn(ColumnType.INTEGER, "porta");
            table.addColumn(ColumnType.BOOLEAN, "redirecionador");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_Servidor");
    }

    /**
     * Throws IllegalStateException when an existing table's schema differs from the ten fields
     * this class accesses; when the table is absent it returns without doing anything.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_Servidor")) {
            Table table = transaction.getTable("class_Servidor");
            // The count must be exactly 10, so a table with all ten expected columns plus one
            // extra is still rejected.
            if (table.getColumnCount() != 10) {
                throw new IllegalStateException("Column count does not match");
            }
            // Columns are matched by name rather than position, so a table with the right names
            // and types in a different order passes.
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            // The loop bound of 10 matches the count checked just above, so every index read here
            // names an existing column.
            for (long i = 0; i < 10; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            // Each field gets two checks, presence and then type, and the message names the Java
            // type the accessor expects, for example 'int' for the INTEGER porta column.
            if (!columnTypes.containsKey("cod_servidor")) {
                throw new IllegalStateException("Missing column 'cod_servidor'");
            }
            if (columnTypes.get("cod_servidor") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'cod_servidor'");
            }

            if (!columnTypes.containsKey("id")) {
                throw new IllegalStateException("Missing column 'id'");
            }
            if (columnTypes.get("id") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'id'");
            }

            if (!columnTypes.containsKey("enderecoIp")) {
                throw new IllegalStateException("Missing column 'enderecoIp'");
            }
            if (columnTypes.get("enderecoIp") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'enderecoIp'");
            }

            if (!columnTypes.containsKey("login")) {
                throw new IllegalStateException("Missing column 'login'");
            }
            if (columnTypes.get("login") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'login'");
            }

            if (!columnTypes.containsKey("nome")) {
                throw new IllegalStateException("Missing column 'nome'");
            }
            if (columnTypes.get("nome") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'nome'");
            }

            if (!columnTypes.containsKey("senha")) {
                throw new IllegalStateException("Missing column 'senha'");
            }
            if (columnTypes.get("senha") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'senha'");
            }

            if (!columnTypes.containsKey("sistemaOem")) {
                throw new IllegalStateException("Missing column 'sistemaOem'");
            }
            if (columnTypes.get("sistemaOem") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'sistemaOem'");
            }

            if (!columnTypes.containsKey("host")) {
                throw new IllegalStateException("Missing column 'host'");
            }
            if (columnTypes.get("host") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'host'");
            }

            if (!columnTypes.containsKey("porta")) {
                throw new IllegalStateException("Missing column 'porta'");
            }
            if (columnTypes.get("porta") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'int' for column 'porta'");
            }

            if (!columnTypes.containsKey("redirecionador")) {
                throw new IllegalStateException("Missing column 'redirecionador'");
            }
            if (columnTypes.get("redirecionador") != ColumnType.BOOLEAN) {
                throw new IllegalStateException("Invalid type 'boolean' for column 'redirecionador'");
            }

        }

    }

    /**
     * Returns the ten column names in the same order initTable adds them.
     */
    public static List<String> getFieldNames() {
        return Arrays.asList("cod_servidor","id","enderecoIp","login","nome","senha","sistemaOem","host","porta","redirecionador");
    }

    /**
     * Copies only keys that are present and not JSON null, since JSONObject.isNull is true for
     * both a missing key and an explicit null; such fields keep whatever value obj already had.
     */
    public static void populateUsingJsonObject(Servidor obj, JSONObject json) throws JSONException {
        if(obj.realm == null) {
            
        }
        // The setters are called in this fixed order, so if a later getInt or getBoolean throws
        // JSONException, the earlier fields have already been written.
        if (!json.isNull("cod_servidor")) {
            obj.setCod_servidor((String) json.getString("cod_servidor"));
        }
        if (!json.isNull("id")) {
            obj.setId((String) json.getString("id"));
        }
        if (!json.isNull("enderecoIp")) {
            obj.setEnderecoIp((String) json.getString("enderecoIp"));
        }
        if (!json.isNull("login")) {
            obj.setLogin((String) json.getString("login"));
        }
        if (!json.isNull("nome")) {
            obj.setNome((String) json.getString("nome"));
        }
        if (!json.isNull("senha")) {
            obj.setSenha((String) json.getString("senha"));
        }
        if (!json.isNull("sistemaOem")) {
            obj.setSistemaOem((String) json.getString("sistemaOem"));
        }
        if (!json.isNull("host")) {
            obj.setHost((String) json.getString("host"));
        }
        if (!json.isNull("porta")) {
            // getInt throws JSONException when the porta value can't be converted to an int, which
            // stops the remaining fields from being set.
            obj.setPorta((int) json.getInt("porta"));
        }
        if (!json.isNull("redirecionador")) {
            obj.setRedirecionador((boolean) json.getBoolean("redirecionador"));
        }
    }

    /**
     * Expects the reader to be positioned at the start of a JSON object and consumes it through
     * its closing brace, so the caller's reader is left just after this object.
     */
    public static void populateUsingJsonStream(Servidor obj, JsonReader reader) throws IOException {
        if(obj.realm == null) {
            
        }
        reader.beginObject();
        while(reader.hasNext()) {
            String name = reader.nextName();
            if(name.equals("cod_servidor")) {
                // A JSON null is skipped rather than written, so the field keeps its prior value,
                // matching populateUsingJsonObject's handling of nulls.
                if (reader.peek() != JsonToken.NULL) {
                    obj.setCod_servidor((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if(name.equals("id")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setId((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if(name.equals("enderecoIp")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setEnderecoIp((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if(name.equals("login")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setLogin((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if(name.equals("nome")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setNome((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if(name.equals("senha")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setSenha((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if(name.equals("sistemaOem")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setSistemaOem((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if(name.equals("host")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setHost((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if(name.equals("porta")) {
                if (reader.peek() != JsonToken.NULL) {
                    // nextInt throws when the token isn't a number that fits in an int, leaving
                    // the reader mid-object and the earlier fields already set.
                    obj.setPorta((int) reader.nextInt());
                } else {
                    reader.skipValue();
                }
            } else if(name.equals("redirecionador")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setRedirecionador((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                }
            } else {
                // Unknown names have their value skipped, including any nested object or array, so
                // the reader stays aligned on the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Ignores the update flag and always delegates to copy, so each call creates a new row; update
     * is not reached from here.
     */
    public static Servidor copyOrUpdate(Realm realm, Servidor object, boolean update, Map<RealmObject,RealmObject> cache) {
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new managed Servidor, records it in cache, then copies all ten values from
     * newObject; the returned object is the managed one, not the argument.
     */
    public static Servidor copy(Realm realm, Servidor newObject, boolean update, Map<RealmObject,RealmObject> cache) {
        Servidor realmObject = realm.createObject(Servidor.class);
        // The cache entry is added before any field is copied, mapping the source object to its
        // managed copy for the caller's use.
        cache.put(newObject, realmObject);
        // A null string becomes an empty string in the stored row, so a source with getLogin()
        // returning null yields a managed object whose getLogin() returns "".
        realmObject.setCod_servidor(((newObject.getCod_servidor() != null) ? newObject.getCod_servidor() : ""));
        realmObject.setId(((newObject.getId() != null) ? newObject.getId() : ""));
        realmObject.setEnderecoIp(((newObject.getEnderecoIp() != null) ? newObject.getEnderecoIp() : ""));
        realmObject.setLogin(((newObject.getLogin() != null) ? newObject.getLogin() : ""));
        realmObject.setNome(((newObject.getNome() != null) ? newObject.getNome() : ""));
        realmObject.setSenha(((newObject.getSenha() != null) ? newObject.getSenha() : ""));
        realmObject.setSistemaOem(((newObject.getSistemaOem() != null) ? newObject.getSistemaOem() : ""));
        realmObject.setHost(((newObject.getHost() != null) ? newObject.getHost() : ""));
        // Primitive fields have no null case and are copied unchanged.
        realmObject.setPorta(newObject.getPorta());
        realmObject.setRedirecionador(newObject.isRedirecionador());
        return realmObject;
    }

    /**
     * Overwrites every field of realmObject in place with newObject's values, using the same
     * null-to-empty-string rule as copy; it returns the same realmObject it was given rather than
     * a new object.
     */
    static Servidor update(Realm realm, Servidor realmObject, Servidor newObject, Map<RealmObject, RealmObject> cache) {
        realmObject.setCod_servidor(((newObject.getCod_servidor() != null) ? newObject.getCod_servidor() : ""));
        realmObject.setId(((newObject.getId() != null) ? newObject.getId() : ""));
        realmObject.setEnderecoIp(((newObject.getEnderecoIp() != null) ? newObject.getEnderecoIp() : ""));
        realmObject.setLogin(((newObject.getLogin() != null) ? newObject.getLogin() : ""));
        realmObject.setNome(((newObject.getNome() != null) ? newObject.getNome() : ""));
        realmObject.setSenha(((newObject.getSenha() != null) ? newObject.getSenha() : ""));
        realmObject.setSistemaOem(((newObject.getSistemaOem() != null) ? newObject.getSistemaOem() : ""));
        realmObject.setHost(((newObject.getHost() != null) ? newObject.getHost() : ""));
        realmObject.setPorta(newObject.getPorta());
        realmObject.setRedirecionador(newObject.isRedirecionador());
        return realmObject;
    }

    @Override
    public String toString() {
        // When isValid is false, the method returns before any getter runs.
        if (!isValid()) {
            return "Invalid object";
        }
        // Produces text such as Servidor =
        // [{cod_servidor:A},{id:1},...,{porta:8080},{redirecionador:true}], with the fields in
        // column order and a null string printed as null.
        StringBuilder stringBuilder = new StringBuilder("Servidor = [");
        stringBuilder.append("{cod_servidor:");
        stringBuilder.append(getCod_servidor());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{enderecoIp:");
        stringBuilder.append(getEnderecoIp());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{login:");
        stringBuilder.append(getLogin());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nome:");
        stringBuilder.append(getNome());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{senha:");
        stringBuilder.append(getSenha());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sistemaOem:");
        stringBuilder.append(getSistemaOem());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{host:");
        stringBuilder.append(getHost());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{porta:");
        stringBuilder.append(getPorta());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{redirecionador:");
        stringBuilder.append(isRedirecionador());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the same three values that equals compares, so two proxies that are equal always
     * produce the same hash.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Uses the usual 17 and 31 multiply-and-add scheme, with 0 standing in for a null path or
        // table name.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XOR-ing its high half into its low half; for
        // index 5 the high half is 0, so 5 is added unchanged.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row of the same table in the same Realm
     * file, even if they are distinct instances or hold different cached references; field values
     * are never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a plain Servidor never equals a proxy, even one with
        // identical field values.
        if (o == null || getClass() != o.getClass()) return false;

        ServidorRealmProxy aServidor = (ServidorRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aServidor.realm.getPath();
        // The path check treats two null paths as equal and a null path against a non-null path as
        // unequal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aServidor.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is checked last, after the path and the table name, and a difference in
        // any of the three makes the result false.
        if (row.getIndex() != aServidor.row.getIndex()) return false;

        return true;
    }

}
