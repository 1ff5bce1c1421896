/*
 * Builds the main scanning screen from StringListViewModel's StateFlows and sends every user
 * action back as a view-model call. The tag list, header and snackbar sit in one column. Two flags
 * remembered here decide whether the settings sheet or the app-info sheet is drawn over the
 * column. In the settings sheet, power and region are edited locally and applied with one button,
 * while Gen2 and mode choices go to the view model on each tap. The app-info sheet maps each
 * UpdateState to its own card and button.
 */
package com.lorsatec.c72.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lorsatec.c72.data.model.RFIDTag
import com.lorsatec.c72.service.AppUpdateManager.UpdateState
import com.lorsatec.c72.service.RFIDService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The tag list: stored tags newest first with their send status, the device and site names, the
 * reader's and the sync's messages, and the scanner settings and app info sheets.
 */
@Composable
fun StringListScreen(viewModel: StringListViewModel, modifier: Modifier = Modifier) {
    val tags by viewModel.tags.collectAsState()
    val isScanning by viewModel.isScanning.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val snackbarInfo by viewModel.snackbarInfo.collectAsState()
    // Plain remember, so an open sheet is lost when the activity is recreated. The flags are
    // passed as state holders, so TopBarActions can change them.
    val showAppInfo = remember { mutableStateOf(false) }
    val showSettings = remember { mutableStateOf(false) }
    // Built once for the screen instead of once per row; it formats in the device's default locale
    // and time zone.
    val timeFormat = remember { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) }

    Column(modifier = modifier.fillMaxSize()) {
        TopAppBar(
            title = ComposableSingletonsStringListScreen.title,
            actions = { TopBarActions(showAppInfo, showSettings) }
        )
        // These are plain calls, not collected state, so the text changes only when the screen
        // recomposes for some other reason.
        Text(
            "Device: ${viewModel.getDeviceName()} · Site: ${viewModel.getSiteName()}",
            modifier = Modifier.padding(horizontal = 16.dp)
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(if (isScanning) "Scanning..." else "Tags: ${tags.size}")
            // Clearing goes straight to the view model; this screen asks for no confirmation.
            Button(onClick = { viewModel.clearTags() }, content = ComposableSingletonsStringListScreen.clearTagsLabel)
        }
        errorMessage?.let { ErrorText(it) }
        // weight(1f) gives the list the height left over, which keeps the snackbar below it on
        // screen.
        LazyColumn(modifier = Modifier.weight(1f)) {
            // Compose requires keys to be unique within the list; tagId is the primary key of
            // rfid_tags.
            items(
                count = tags.size,
                key = ItemKeyAt({ (it as RFIDTag).tagId }, tags),
                contentType = ItemContentTypeAt(NullItemKey, tags)
            ) { index ->
                val item = tags[index]
                // The second line joins the formatted scan time with the status name, SENT or
                // NOT_SENT.
                ListItem(
                    headlineContent = { Text(item.tagId) },
                    supportingContent = { Text("${timeFormat.format(Date(item.timestamp))} · ${item.sendStatus}") },
                    trailingContent = {
                        IconButton(onClick = DeleteTagAction(viewModel, item)) {
                            // Putting the tagId in the description tells screen-reader users which
                            // row each delete button belongs to.
                            Icon(Icons.Default.Delete, contentDescription = "Delete ${item.tagId}")
                        }
                    }
                )
            }
        }
        // The snackbar type picks the colours: INFO and ERROR use theme roles, while WARNING uses
        // fixed colours that do not follow the theme.
        snackbarInfo?.let { info ->
            val (container, content) = when (info.type) {
                SnackbarType.INFO -> MaterialTheme.colorScheme.inverseSurface to MaterialTheme.colorScheme.inverseOnSurface
                SnackbarType.WARNING -> Color(0xFFFFE082) to Color(0xFF3E2723)
                SnackbarType.ERROR -> MaterialTheme.colorScheme.errorContainer to MaterialTheme.colorScheme.onErrorContainer
            }
            // Drawn inline instead of through a SnackbarHost, so it stays until its dismiss button
            // calls clearSnackbar or the view model changes snackbarInfo.
            Snackbar(
                modifier = Modifier.padding(8.dp),
                containerColor = container,
                contentColor = content,
                dismissAction = {
                    IconButton(onClick = { viewModel.clearSnackbar() }) { AppSnackbarDismissIcon(content)() }
                }
            ) { Text(info.message) }
        }
    }

    // Closing a sheet resets its flag, which takes the sheet out of composition, so its remembered
    // state starts fresh when it opens again.
    if (showSettings.value) {
        ScannerSettingsSheet(viewModel, onDismiss = { showSettings.value = false })
    }
    if (showAppInfo.value) {
        AppInfoSheet(viewModel, onDismiss = { showAppInfo.value = false })
    }
}

@Composable
private fun ScannerSettingsSheet(viewModel: StringListViewModel, onDismiss: () -> Unit) {
    // Remembered inside the sheet, so every opening starts on the first tab.
    val selectedTab = remember { mutableStateOf(0) }
    // skipPartiallyExpanded opens the sheet at full height instead of stopping halfway.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            ComposableSingletonsStringListScreen.scannerSettingsIcon()
            Text("  Scanner Settings", style = MaterialTheme.typography.titleLarge)
        }
        // selectedTabIndex has to stay within 0 to 2, the three tabs below.
        TabRow(selectedTabIndex = selectedTab.value) {
            Tab(selected = selectedTab.value == 0, onClick = SelectTabZero(selectedTab), text = { Text("Power & Region") })
            Tab(selected = selectedTab.value == 1, onClick = SelectTabOne(selectedTab), text = { Text("Gen2 & Mode") })
            Tab(selected = selectedTab.value == 2, onClick = SelectTabTwo(selectedTab), text = { Text("Device Info") })
        }
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Indices follow the tab order, and the else branch covers 2, the device info tab.
            when (selectedTab.value) {
                0 -> PowerAndRegionTab(viewModel, onDismiss)
                1 -> Gen2AndModeTab(viewModel)
                else -> DeviceInfoTab(viewModel)
            }
        }
    }
}

@Composable
private fun PowerAndRegionTab(viewModel: StringListViewModel, onDismiss: () -> Unit) {
    val currentPower by viewModel.currentPower.collectAsState()
    val currentFrequency by viewModel.currentFrequency.collectAsState()
    // Seeded from the flows only on first composition. Later changes to currentPower or
    // currentFrequency do not move these values. Leaving the tab takes it out of composition,
    // which drops any edits not yet applied.
    val powerValue = remember { mutableFloatStateOf(currentPower.toFloat()) }
    val selectedFrequency = remember { mutableIntStateOf(currentFrequency) }
    val expanded = remember { mutableStateOf(false) }

    Text("Power: ${powerValue.floatValue.roundToInt()} dBm")
    // 28 steps between the ends give 30 positions, so the slider moves in 1 dBm steps from 1 to
    // 30, and the label's roundToInt shows each one as a whole number.
    Slider(
        value = powerValue.floatValue,
        onValueChange = ScannerSettingsSheetPowerChange(powerValue),
        valueRange = 1f..30f,
        steps = 28
    )
    Text("Frequency region")
    ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = ScannerSettingsSheetExpandedChange(expanded)) {
        // Looks up the label for the chosen code among the (code, label) pairs; a code missing
        // from the list shows Unknown.
        val selectedLabel = RFIDService.FREQUENCY_REGIONS.find { it.first == selectedFrequency.intValue }?.second ?: "Unknown"
        ExposedMenuBoxContent(selectedLabel, expanded, RFIDService.FREQUENCY_REGIONS, selectedFrequency)
    }
    // This button is the only way the edited power and region reach the view model; the slider and
    // the menu change only local state.
    Button(
        onClick = ApplyAndDismiss(viewModel, onDismiss, powerValue, selectedFrequency),
        modifier = Modifier.fillMaxWidth(),
        content = ComposableSingletonsStringListScreen.applySettingsLabel
    )
}

@Composable
private fun Gen2AndModeTab(viewModel: StringListViewModel) {
    val session by viewModel.currentSession.collectAsState()
    val target by viewModel.currentTarget.collectAsState()
    val qValue by viewModel.currentQValue.collectAsState()
    val miller by viewModel.currentMiller.collectAsState()
    val rfLink by viewModel.currentRFLink.collectAsState()
    val fastId by viewModel.fastIdEnabled.collectAsState()
    val tagFocus by viewModel.tagFocusEnabled.collectAsState()
    val readMode by viewModel.currentReadMode.collectAsState()

    // Unlike the first tab, each tap here calls the view model at once, with no apply step.
    ChoiceRow("Session", listOf("S0", "S1", "S2", "S3"), session, viewModel::setSession)
    ChoiceRow("Target", listOf("A", "B"), target, viewModel::setTarget)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Q value: $qValue", Modifier.weight(1f))
        // The buttons pass qValue minus or plus one without checking any bound here; any range is
        // left to setQValue.
        OutlinedButton(onClick = { viewModel.setQValue(qValue - 1) }) { Text("−") }
        OutlinedButton(onClick = { viewModel.setQValue(qValue + 1) }) { Text("+") }
    }
    ChoiceRow("Miller", listOf("FM0", "M2", "M4", "M8"), miller, viewModel::setMiller)
    ChoiceRow("RF link", listOf("P0", "P1", "P2", "P3"), rfLink, viewModel::setRFLink)
    SwitchRow("FastID", fastId, viewModel::setFastID)
    SwitchRow("TagFocus", tagFocus, viewModel::setTagFocus)
    // The index of the option is what reaches the setter. Tapping EPC+TID calls setReadMode(1), so
    // the label order must match the codes the view model expects.
    ChoiceRow("Read mode", listOf("EPC", "EPC+TID", "EPC+TID+User"), readMode, viewModel::setReadMode)
}

@Composable
private fun ChoiceRow(label: String, options: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    Text(label)
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // A chip is shown as selected when its index equals selected; a value outside the list's
        // range selects none.
        options.forEachIndexed { index, option ->
            FilterChip(selected = selected == index, onClick = { onSelect(index) }, label = { Text(option) })
        }
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        // onChange goes straight to the switch, so the shown state changes only when a new checked
        // value comes back from the view model.
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

@Composable
private fun DeviceInfoTab(viewModel: StringListViewModel) {
    val firmware by viewModel.firmwareVersion.collectAsState()
    val hardware by viewModel.hardwareVersion.collectAsState()
    val temperature by viewModel.temperature.collectAsState()

    // Values appear as the flows hold them; the refresh button asks the view model to read them
    // again.
    Text("Firmware: $firmware")
    Text("Hardware: $hardware")
    Text("Temperature: $temperature °C")
    OutlinedButton(onClick = { viewModel.refreshDeviceInfo() }, content = ComposableSingletonsStringListScreen.refreshLabel)
}

@Composable
private fun AppInfoSheet(viewModel: StringListViewModel, onDismiss: () -> Unit) {
    val state by viewModel.updateState.collectAsState()
    val context = LocalContext.current
    // Looked up once each time the sheet opens, not on every recomposition.
    val versionName = remember { context.packageManager.getPackageInfo(context.packageName, 0).versionName }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ComposableSingletonsStringListScreen.appInfoIcon()
                ComposableSingletonsStringListScreen.appInfoTitle()
            }
            Text("Version: $versionName")
            Text("Device: ${viewModel.getDeviceName()}")
            Text("Site: ${viewModel.getSiteName()}")
            // state is a delegated property, which Kotlin cannot smart-cast. It is copied into
            // current so the branches can read progress or the error message.
            when (val current = state) {
                UpdateState.Idle -> Button(onClick = AppInfoSheetCheckUpdate(viewModel), content = ComposableSingletonsStringListScreen.checkForUpdatesLabel)
                UpdateState.Checking -> Row(verticalAlignment = Alignment.CenterVertically, content = ComposableSingletonsStringListScreen.checkingForUpdates)
                UpdateState.UpToDate -> {
                    Card(content = ComposableSingletonsStringListScreen.upToDateText)
                    OutlinedButton(onClick = AppInfoSheetCheckUpdateAgain(viewModel), content = ComposableSingletonsStringListScreen.checkAgainLabel)
                }
                is UpdateState.UpdateAvailable -> {
                    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) {
                        AppInfoSheetUpdateAvailableText(current)(this)
                    }
                    Button(onClick = AppInfoSheetInstallUpdate(viewModel, current), content = ComposableSingletonsStringListScreen.downloadAndInstallLabel)
                }
                is UpdateState.Downloading -> {
                    LinearProgressIndicator(progress = AppInfoSheetDownloadProgress(current), modifier = Modifier.fillMaxWidth())
                    Text("Downloading ${current.progress}%")
                }
                // Shown disabled with a click that does nothing, so an install already running
                // cannot be started again from this sheet.
                UpdateState.Installing -> Button(onClick = AppInfoSheetNoOp, enabled = false) { Text("Installing...") }
                is UpdateState.Error -> {
                    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
                        AppInfoSheetErrorMessage(current)(this)
                    }
                    Button(onClick = AppInfoSheetCheckUpdateRetry(viewModel), content = ComposableSingletonsStringListScreen.retryLabel)
                }
            }
        }
    }
}
