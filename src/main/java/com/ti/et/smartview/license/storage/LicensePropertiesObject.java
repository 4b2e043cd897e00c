package com.ti.et.smartview.license.storage;

import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.util.Properties;

/**
 * LicenseProperties, is an object that contains the properties where the data is stored
 * It also handles the gets necessary when trying to retrieve the data
 *
 */
public class LicensePropertiesObject {

    /**Object to keep track of the properties given*/
    private Properties properties;

    /**
     * Constructor of the class
     * It initializes properties with value given
     *
     * @param values to be added to the properties object created
     */
    public LicensePropertiesObject(Properties values){
        // The given Properties is stored by reference, so later changes to it are visible through
        // this object.
        this.properties = values;
    }

    /**
     * Returns the current properties object
     *
     * @return Properties
     */
    public Properties getPropertiesValues(){
        return this.properties;
    }

    /**
     * Method to return the value of the property with the key given
     * If the key does no exist, then null is returned
     *
     * @param key contained in the properties object
     * @return Object that contains the value of the requested key, if it is present
     */
    public Object getPropertyValueByKey(String key){
        // Properties.get ignores the defaults table, so keys found only in defaults return null
        // here.
        if(properties.containsKey(key)) return properties.get(key);
        else return null;
    }

    /**
     * Method to return the value of the property with the key given as a string
     * If the key does no exist, then an empty string is returned
     *
     * @param key contained in the properties object
     * @return String that contains the value of the requested key, if it is present
     */
    public String getPropertyStringValueByKey(String key){
        // A value stored as null cannot exist in Properties, so the only way to get "" is a
        // missing key or a stored empty string.
        if(properties.containsKey(key)) return String.valueOf(properties.get(key));
        else return "";
    }

    /**
     * Method to return the value of the property with the key given as an int
     * If the key does no exist or the value contained is not able to be translated to int, then -1 is returned
     *
     * @param key contained in the properties object
     * @return int that contains the value of the requested key, if it is present
     */
    public int getPropertyIntValueByKey(String key){
        // -1 stands for both a missing key and a value that is not numeric, so a stored "-1"
        // cannot be told apart from either case.
        int rtn = -1;
        if(properties.containsKey(key)) {
            try {
                // Whitespace is not trimmed, so a value like " 5" fails to parse and gives -1.
                rtn = Integer.valueOf(String.valueOf(properties.get(key)));
            }catch (NumberFormatException numberExc){
                TILicenseLogger.logDetail(LicensePropertiesObject.class.getName(), "Property value is not numeric");
            }
        }
        return rtn;
    }
}
