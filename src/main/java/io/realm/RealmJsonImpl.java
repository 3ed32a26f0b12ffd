/*
 * Routes JSON population of a Realm model object to the proxy class for its model type, reading
 * either a whole JSONObject or a streaming JsonReader. Both methods first work out the model class
 * name, then choose among Camera, ServidorProperties and Servidor. Any other name raises
 * RealmException.
 */
package io.realm;

import android.util.JsonReader;

import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.model.ServidorProperties;

import io.realm.exceptions.RealmException;
import io.realm.internal.RealmJson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class RealmJsonImpl implements RealmJson {

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> void populateUsingJsonObject(E obj, JSONObject json) throws JSONException {
        // A managed object is a proxy subclass of its model, for example CameraRealmProxy
        // extending Camera, so its superclass name is the model name. An unmanaged object already
        // has the model's own class.
        String className = (obj.realm != null) ? obj.getClass().getSuperclass().getName() : obj.getClass().getName();
        // Names are compared exactly, so an unmanaged subclass of a model matches no branch.
        if (className.equals(Camera.class.getName())) {
            CameraRealmProxy.populateUsingJsonObject((Camera) obj, json);
        } else if (className.equals(ServidorProperties.class.getName())) {
            ServidorPropertiesRealmProxy.populateUsingJsonObject((ServidorProperties) obj, json);
        } else if (className.equals(Servidor.class.getName())) {
            ServidorRealmProxy.populateUsingJsonObject((Servidor) obj, json);
        } else {
            throw new RealmException("Could not find the generated proxy class for " + className);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> void populateUsingJsonStream(E obj, JsonReader reader) throws IOException {
        // The class name is resolved in the same way for the stream form, and the reader is passed
        // to the proxy unchanged.
        String className = (obj.realm != null) ? obj.getClass().getSuperclass().getName() : obj.getClass().getName();
        if (className.equals(Camera.class.getName())) {
            CameraRealmProxy.populateUsingJsonStream((Camera) obj, reader);
        } else if (className.equals(ServidorProperties.class.getName())) {
            ServidorPropertiesRealmProxy.populateUsingJsonStream((ServidorProperties) obj, reader);
        } else if (className.equals(Servidor.class.getName())) {
            ServidorRealmProxy.populateUsingJsonStream((Servidor) obj, reader);
        } else {
            throw new RealmException("Could not find the generated proxy class for " + className);
        }
    }
}
