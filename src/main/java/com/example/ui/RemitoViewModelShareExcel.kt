/*
 * Shares an exported Excel file through ExcelExportHelper, passing the current primary email value
 * along with it.
 */
package com.example.ui

import android.content.Context
import com.example.util.ExcelExportHelper
import java.io.File

internal fun RemitoViewModel.shareExcelFile(
    context: Context,
    file: File,
) {
    ExcelExportHelper.shareExcelFile(
        context,
        file,
        emailPrincipal.value,
    )
}
