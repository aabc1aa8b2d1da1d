package com.daltenex.lock.db

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow

@Entity(tableName = "app_settings")
data class AppSetting(@PrimaryKey val key: String, val value: String)

@Entity(tableName = "locked_apps")
data class LockedApp(@PrimaryKey val packageName: String, val appName: String)

@Entity(tableName = "users")
data class User(@PrimaryKey val email: String, val name: String, val isLoggedIn: Boolean)

@Entity(tableName = "user_profile_images")
data class UserProfileImage(@PrimaryKey val email: String, val imageBase64: String)

@Dao
interface MysticDao {
    @Query("SELECT * FROM app_settings")
    fun getAllSettings(): Flow<List<AppSetting>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSetting(setting: AppSetting)

    @Query("SELECT * FROM locked_apps")
    fun getAllLockedApps(): Flow<List<LockedApp>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLockedApp(app: LockedApp)

    @Delete
    suspend fun deleteLockedApp(app: LockedApp)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: User)

    @Query("SELECT * FROM users WHERE email = :email")
    suspend fun getUser(email: String): User?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUserProfileImage(image: UserProfileImage)

    @Query("SELECT * FROM user_profile_images WHERE email = :email")
    suspend fun getUserProfileImage(email: String): UserProfileImage?
}

@Database(
    entities = [AppSetting::class, LockedApp::class, User::class, UserProfileImage::class],
    version = 1,
    exportSchema = false
)
abstract class MysticDatabase : RoomDatabase() {
    abstract fun mysticDao(): MysticDao

    companion object {
        // One database per process; internal so that tests can drop it between runs.
        @Volatile
        internal var INSTANCE: MysticDatabase? = null

        fun getDatabase(context: Context): MysticDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, MysticDatabase::class.java, "mystic_lock.db")
                    .build().also { INSTANCE = it }
            }
    }
}
