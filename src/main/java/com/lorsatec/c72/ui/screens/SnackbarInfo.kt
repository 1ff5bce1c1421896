package com.lorsatec.c72.ui.screens

// --- Data Class for Snackbar Info ---
data class SnackbarInfo(val message: String, val type: SnackbarType)
