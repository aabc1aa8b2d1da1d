/*
 * Declares the backend's suspend endpoints. All of them go to one script, and an action value
 * chooses the operation. Register, login and the profile-image calls send JSON bodies through the
 * shared Moshi converter. Themes and secure images send the token as a query or form field
 * instead. Their action parameter comes first and has a default, so callers must pass token by
 * name.
 */
package com.daltenex.lock.api

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    /**
     * The action sits in the fixed path query, and the request body is serialized to JSON.
     */
    @POST("api.php?action=register")
    suspend fun register(@Body request: RegisterRequest): ApiResponse<User>

    /**
     * Returns the same User shape as register, so both calls parse the same way.
     */
    @POST("api.php?action=login")
    suspend fun login(@Body request: LoginRequest): ApiResponse<User>

    /**
     * Fetches the premium themes.
     * GET api.php?action=themes&token=...
     */
    @GET("api.php")
    suspend fun getPremiumThemes(
        @Query("action") action: String = "themes",
        @Query("token") token: String
    ): ApiResponse<List<Map<String, String>>>

    /**
     * Sync a Base64-encoded photo to the user's server profile.
     * POST api.php?action=upload_profile_image
     */
    @POST("api.php?action=upload_profile_image")
    suspend fun uploadProfileImage(
        @Body request: UploadProfileImageRequest
    ): ApiResponse<Any?>

    /**
     * Fetch the user's profile photo from the server.
     * POST api.php?action=get_profile_image
     */
    @POST("api.php?action=get_profile_image")
    suspend fun getProfileImage(
        @Body request: GetProfileImageRequest
    ): ApiResponse<Map<String, String?>?>

    /**
     * Upload an image to the secure gallery.
     * POST api.php (form-urlencoded)
     */
    @FormUrlEncoded
    @POST("api.php")
    suspend fun uploadSecureImage(
        @Field("action") action: String = "upload_secure_image",
        @Field("token") token: String,
        @Field("image_data") imageData: String
    ): ApiResponse<Any?>

    /**
     * Fetch all secure images for the user.
     * GET api.php?action=get_secure_images&token=...
     */
    @GET("api.php")
    suspend fun getSecureImages(
        @Query("action") action: String = "get_secure_images",
        @Query("token") token: String
    ): ApiResponse<List<SecureImage>>
}
