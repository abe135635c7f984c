/*
 * Uploads one image as a multipart body. The file becomes a part named file under its URL-decoded
 * name, and a code form field is appended. The body is then posted through api.uploadFile with the
 * token from getTokenAsParam.
 */
package com.dz.app.main.service.remote

import com.dz.app.entity.UploadFileItem
import com.dz.app.main.service.viewmodel.Result
import java.io.File
import java.net.URLDecoder
import java.util.HashMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

// 上传单个图片文件
suspend fun UniformUserService.uploadFileItem(file: File, code: String): Result<UploadFileItem> {
    // The part is always labelled image/jpg, whatever the file's real format.
    val fileBody: RequestBody = file.asRequestBody("image/jpg".toMediaTypeOrNull())
    // URLDecoder throws IllegalArgumentException when the name has a malformed percent escape.
    val decodeName = URLDecoder.decode(file.name, "UTF-8")
    val filePart = MultipartBody.Part.createFormData("file", decodeName, fileBody)
    val params: MutableMap<String, String> = HashMap()
    var multipartbuilder: MultipartBody.Builder = MultipartBody.Builder()
    multipartbuilder = multipartbuilder.addPart(filePart)
    params.forEach { entry ->
        multipartbuilder.addFormDataPart(entry.key, entry.value)
    }
    multipartbuilder = multipartbuilder.addFormDataPart("code", code)
    val token = this.getTokenAsParam()
    return api.uploadFile(token, multipartbuilder.build())
}
