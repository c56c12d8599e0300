/*
 * Builds a multipart/form-data POST from a map of text fields and a single file part, on top of
 * the URL and tag that RequestBuilder.newBuilder sets. Both params and addFile must be called
 * before generateRequest, because it reads the map and the file without checks; a second addFile
 * replaces the first file.
 */
package com.fentelin.qxkj.base.okhttp.builder;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A multipart/form-data POST: text fields and one file.
 */
public class FormBuilder extends RequestBuilder {

    private Map<String, String> params;
    private String fileKey;
    private File file;

    public FormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public FormBuilder addFile(String fileKey, File file) {
        this.fileKey = fileKey;
        this.file = file;
        return this;
    }

    @Override
    public Request generateRequest() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        // The file part goes after all the text fields, named by fileKey, with the file's own name
        // as filename and a generic binary type.
        body.addFormDataPart(fileKey, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return newBuilder().post(body.build()).build();
    }
}
