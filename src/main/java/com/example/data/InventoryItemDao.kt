/*
 * Declares the Room access to inventory_items: Flow reads that re-emit on table changes for the
 * list, search and codigo lookup, plus suspend writes for insert, update, stock adjustment, delete
 * and count.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface InventoryItemDao {
    @Query("SELECT * FROM inventory_items ORDER BY nombre ASC")
    fun getAllItems(): kotlinx.coroutines.flow.Flow<List<InventoryItemEntity>>

    /**
     * Matches rows whose codigo or nombre contains the query. An empty query matches all rows, and
     * any % or _ typed into it acts as a wildcard.
     */
    @Query("SELECT * FROM inventory_items WHERE codigo LIKE '%' || :query || '%' OR nombre LIKE '%' || :query || '%' ORDER BY nombre ASC")
    fun searchItems(query: String): kotlinx.coroutines.flow.Flow<List<InventoryItemEntity>>

    @Query("SELECT * FROM inventory_items WHERE codigo = :code LIMIT 1")
    fun findByBarcodeOrCodeFlow(code: String): kotlinx.coroutines.flow.Flow<InventoryItemEntity?>

    @Query("SELECT * FROM inventory_items WHERE codigo = :code LIMIT 1")
    suspend fun findByBarcodeOrCode(code: String): InventoryItemEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItem(item: InventoryItemEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItems(items: List<InventoryItemEntity>)

    @Update
    suspend fun updateItem(item: InventoryItemEntity)

    /**
     * Adjusts stock inside SQL by delta, so stock 18 with delta -3 becomes 15. A code with no
     * matching row changes nothing.
     */
    @Query("UPDATE inventory_items SET stockActual = stockActual + :delta WHERE codigo = :code")
    suspend fun updateStock(code: String, delta: Int)

    @Delete
    suspend fun deleteItem(item: InventoryItemEntity)

    @Query("SELECT COUNT(*) FROM inventory_items")
    suspend fun getItemCount(): Int
}
