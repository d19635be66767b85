/*
 * Groups server URL, location, size, format, response code and message strings.
 */
package com.mitevan.data.api.model;

public class FileResponse {
    public String serverURL;
    public String location;
    public String fileSize;
    public String responseCode;
    public String responseMessage;
    public String fileFormat;
}
