package com.lorsatec.c72.ui.screens

// --- Enum to Differentiate Snackbar Types ---
enum class SnackbarType { INFO, WARNING, ERROR }
