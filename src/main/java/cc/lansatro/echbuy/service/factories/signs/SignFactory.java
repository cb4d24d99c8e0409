/*
 * Registry of sign-in method classes keyed by extension id, held in one eagerly created instance.
 * It is preloaded with the normal and Facebook methods. createExtension builds a fresh instance of
 * the registered class by reflection and can hand it an argument map. SignService builds one
 * instance for each id.
 */
package cc.lansatro.echbuy.service.factories.signs;

import android.util.Log;

import cc.lansatro.echbuy.data.ArgValuesContainer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SignFactory {
    private static SignFactory factory = new SignFactory();
    private Map<String, Class<? extends AbstractSignMethod>> extensions;

    private SignFactory(){
        extensions = new HashMap<String, Class<? extends AbstractSignMethod>>();
        register(NormalSign.EXTENSION_ID, NormalSign.class);
        register(FacebookSign.EXTENSION_ID, FacebookSign.class);
    }

    public static SignFactory getInstance(){
        return factory;
    }

    public Map<String, Class<? extends AbstractSignMethod>> getExtensions(){
        return extensions;
    }

    public Collection<Class<? extends AbstractSignMethod>> getMethods(){
        return this.extensions.values();
    }

    public Collection<String> getAllExtensionIdentifiers(){
        return this.extensions.keySet();
    }

    /**
     * Registering an id that already exists replaces its class.
     */
    public void register(String extension_id, Class<? extends AbstractSignMethod> abstractSginMethod){
        extensions.put(extension_id, abstractSginMethod);
    }
    public void unregister(String extension_id){
        if(this.extensions.containsKey(extension_id))
            extensions.remove(extension_id);
    }


    /**
     * Returns null for an unknown id. Throws when the class has no accessible no-argument
     * constructor or cannot be instantiated.
     */
    public AbstractSignMethod createExtension(String extensionIdentifier, Map<String, Object> argValues) throws IllegalAccessException, InstantiationException {
        Class<? extends AbstractSignMethod> klass = this.extensions.get(extensionIdentifier);
        Log.d("extensionIdentifier", extensionIdentifier);
        AbstractSignMethod instance;
        if(klass == null) {
            instance = null;
        } else {
            instance = klass.newInstance();
            // Arguments are set only when a map is given and the instance is an
            // ArgValuesContainer. SignService passes null here and sets the arguments later, in
            // sign.
            if(argValues != null && instance instanceof ArgValuesContainer) {
                instance.setArgValues(argValues);
            }
        }

        return instance;
    }

}
