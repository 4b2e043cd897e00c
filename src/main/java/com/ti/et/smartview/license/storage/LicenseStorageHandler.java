package com.ti.et.smartview.license.storage;

import com.ti.et.smartview.license.authorization.AuthorizationResponse;
import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.config.hw.HardwareID;
import com.ti.et.smartview.license.consumption.LicenseResponse;
import com.ti.et.smartview.license.exceptions.TIJWTDecoderException;
import com.ti.et.smartview.license.json.TIJsonAPI;
import com.ti.et.smartview.license.json.TIJsonObject;
import com.ti.et.smartview.license.jwt.PublicKeyResponse;
import com.ti.et.smartview.license.jwt.TIJWTDecoderAPI;
import com.ti.et.smartview.license.model.AuthTokenData;
import com.ti.et.smartview.license.model.LicenseData;
import com.ti.et.smartview.license.model.LicenseStoreData;
import com.ti.et.smartview.license.model.PKData;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.io.IOException;
import java.io.StringReader;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * Class that will handle the TI Site property files
 *
 */
public class LicenseStorageHandler {
    /**
     * Kept as a constant so log entries use the fully qualified class name.
     */
    private static final String className = LicenseStorageHandler.class.getName();

    /**Object used to handle file operations */
    private TILicenseFileManagement fileManagement;

    /**
     * Constructor of the class, it will instantiate the management object
     * and set the given path in the file object
     */
    public LicenseStorageHandler(String acctPath){
        // The file manager is a process-wide singleton, so each new handler replaces the path for
        // every other handler.
        fileManagement = TILicenseFileManagement.getInstance();
        fileManagement.setAcctPath(acctPath);
    }

    private static byte[] decodeBase64(byte[] data){
        byte[] rtn;
        try {
            Base64.Decoder decoder = Base64.getDecoder();
            // The basic decoder rejects line breaks and URL-safe characters. Any malformed input
            // turns into an empty array, which the caller treats as invalid.
            rtn = decoder.decode(data);
        } catch (IllegalArgumentException argExc) {
            TILicenseLogger.logDetail(className, "File data invalid: " + argExc.getMessage());
            rtn = new byte[]{};
        }

        return rtn;
    }

    private static LicensePropertiesObject parseProperties(byte[] data){
        LicensePropertiesObject rtn = null;

        if(data == null){
            return rtn;
        }

        // Decoded with the platform charset; saveLicenseInfo encodes with it too, so both sides
        // must run under the same default.
        String dataString = new String(data);
        Properties properties;
        //Try to convert the data stored into properties
        try {
            properties = new Properties();
            properties.load(new StringReader(dataString));
            // An empty result maps to null, the same outcome as a read failure.
            if(properties.isEmpty()){
                TILicenseLogger.logDetail(className, "Empty properties");
            }else{
                rtn = new LicensePropertiesObject(properties);
            }
        }catch (IOException ioException){
            TILicenseLogger.logDetail(className, "Unable to read properties");
        }

        return rtn;
    }

    private LicenseData extractLicense(LicensePropertiesObject propertiesData, HardwareID id){
        LicenseData rtn = null;

        String licenseString = propertiesData.getPropertyStringValueByKey("license_token");
        // An empty or missing license_token leaves the result null, so readLicenseInfo reports
        // "invalid - 3".
        if(licenseString.isEmpty()){
        }else {
            TILicenseLogger.logDetail(className, "Read License: " + licenseString);
            TIJsonObject responseObj = null;
            try {
                Map response = TIJWTDecoderAPI.decodeToken(licenseString);
                // A null map from the decoder is logged below rather than treated as a decode
                // error.
                if(response != null) responseObj = TIJsonAPI.parseMapToJson(response, licenseString);
            } catch (TIJWTDecoderException decodeError) {
                TILicenseLogger.logDetail(className, "TI_MissingFiles: Error Decoding License");
                return null;
            }
            if (responseObj == null) {
                TILicenseLogger.logDetail(className, "TI_MissingFiles. No response could be read");
            } else {
                LicenseResponse licenseResponse = new LicenseResponse();
                licenseResponse.initialize(responseObj);
                // The current time is read once so the logged instant and the validation use the
                // same value.
                Instant now = Instant.now();
                TILicenseLogger.logDetail(className, "Instant: " + new Date(now.toEpochMilli()));
                if(licenseResponse.validateLicense(id, now)) {
                    rtn = new LicenseData(licenseResponse);

                    // The offline-expiration flag is optional; when it is absent, the LicenseData
                    // default is left in place.
                    if(responseObj.containsKey(TIJWTDecoderAPI.getOfflineExpirationKey())){
                        rtn.setOffSessExp(responseObj.getJsonBooleanValueByKey(TIJWTDecoderAPI.getOfflineExpirationKey()));
                    }
                }
            }
        }

        return rtn;
    }

    /**
     * Method that will store the data from the organized API response given in properties format.
     * This data will be encoded in Base64 before saving it inside the file.
     * The file will be located in the site folder provided on the LicenseStorageHandler creation.
     *
     * @param authData, generated during the Authorization call to the backend
     * @param licenseData generated during last consumption call
     * @param keyData generated during last authorization call
     * @return true if the data was saved succesfully, false otherwise
     */
    public boolean saveLicenseInfo(AuthTokenData authData, LicenseData licenseData, PKData keyData){
        String dataString = null;
        //The given information is processed and converted into string properties
        if(authData != null && licenseData != null && keyData != null){
            StringBuffer buffer = new StringBuffer();
            buffer.append(keyData.getPKPropertiesString());
            // Each part is placed on its own line so Properties.load reads them back as separate
            // entries.
            buffer.append("\n").append(licenseData.getOriginalResponseAsProperty());
            buffer.append("\n").append(authData.getAuthTokenPropertiesString());
            dataString = buffer.toString();
        }

        //If there is a problem with the conversion, then an error is prompted and the savings aborts.
        if(dataString == null){
            TILicenseLogger.logDetail(className, "Invalid save parameters");
            return false;
        }
        //Data could be saved, proceed to create encoder and encode data
        //Since file encode the original data must be transformed into array of bytes
        byte[] dataBinary = dataString.getBytes();
        Base64.Encoder encoder = Base64.getEncoder();
        // Base64 keeps the stored file as ASCII; readLicenseInfo reverses this with the basic
        // decoder.
        byte[] encodedData = encoder.encode(dataBinary);

        //After the data is encoded, saved it into the file and returns the result
        //of the operation
        return this.fileManagement.saveAcctFile(encodedData);
    }

    /**
     * Method to read the last saved properties data into the site folder
     * The stored data will be Base64 encoded so in the event an invalid data is found,
     * then the parsing to string will fail
     *
     * @param id hardware id used to validate the stored license
     * @return true if the stored data could be read and saved in the proper object
     */
    public boolean readLicenseInfo(HardwareID id){
        // The checks run in order: read, Base64, properties, public key, auth token, decoder,
        // license. The first failure returns false and leaves LicenseStoreData unchanged.
        byte[] binaryData = fileManagement.readAcctFile();
        //Check if any data was read
        if(binaryData.length == 0){
            TILicenseLogger.logError(className, "Unable to read data from file");
            return false;
        }
        //Since binaryData has the properties stored, then its time to decode it from Base64
        byte[] decodedData = decodeBase64(binaryData);
        if(decodedData.length == 0){
            TILicenseLogger.logError(className, "Stored informaiton invalid");
            return false;
        }
        //Check if data could be parse to properties
        LicensePropertiesObject propertiesData;
        if ((propertiesData = parseProperties(decodedData)) == null) {
            TILicenseLogger.logError(className, "Data does not match expected format");
            return false;
        }

        //Now that all information could be read from website file, we need to check if the data read is valid
        //If all checks pass, then the data will be save in the organizer
        PublicKeyResponse keyResponse = new PublicKeyResponse();
        keyResponse.initialize(propertiesData);
        PKData keyData = keyResponse.validatePK() ? new PKData(keyResponse) : null;

        if(keyData == null){
            TILicenseLogger.logError(className, "Stored information invalid - 1");
            return false;
        }

        AuthorizationResponse authResponse = new AuthorizationResponse();
        authResponse.initialize(propertiesData);
        AuthTokenData authData = authResponse.validateAuthorizationToken() ? new AuthTokenData(authResponse) : null;

        if(authData == null){
            TILicenseLogger.logError(className, "Stored information invalid - 2");
            return false;
        }
        TILicenseLogger.logDetail(className, "Read Auth");
        //Decode to continue processing the license
        boolean initialized = LicenseConfig.getInstance().initializeJWTDecoder(keyData);
        if(!initialized){
            TILicenseLogger.logError(className, "TI_MissingFiles. Unnable to set up decoder");
            return false;
        }
        LicenseData licenseData;
        if((licenseData = extractLicense(propertiesData, id)) == null){
            TILicenseLogger.logError(className, "Stored information invalid - 3");
            return false;
        }
        // The shared store is only written once every part has validated, so it never holds a
        // partial set.
        LicenseStoreData.getInstance().setData(authData, licenseData, keyData);
        return true;
    }

    /**
     * Method to call the removal handler to delete the license props file
     *
     * @return true if the file could be deleted, false otherwise
     */
    public boolean deleteLicenseInfo(){
        return fileManagement.deleteAcctFile();
    }
}
