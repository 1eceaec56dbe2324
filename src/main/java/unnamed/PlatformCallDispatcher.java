/*
 * One class serves as the implementation of many single-method callback interfaces; the int `kind`
 * picks the behaviour and `target` holds the one object that behaviour acts on. Each method casts
 * `target` (and often its argument) to the type its kind expects, so a `kind` and `target` that do
 * not match fail with a ClassCastException when called. The behaviours include: unpacking channel
 * replies; applying updates to playback metrics or player listeners; posting a gzip-compressed
 * JSON log batch over HTTP; and camera shutdown. The largest part answers the app activity's
 * method calls, reporting device capabilities and driving Bluetooth and USB connections through
 * the activity's `connections` object.
 */
package unnamed;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;

import id.bhc.pos.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlatformCallDispatcher implements ReplyHandler, ListenerAction, AsyncTransform, SeiConsumer, TaskSink, TimeConverter, EventSink, TrackInfoFactory, CompleterResolver, MethodHandler, VoidTransform {
    // Selects which of the shared behaviours this instance carries out.
    public final int kind;
    /**
     * The single object each behaviour works on. Its runtime type must match what the method and
     * kind in use cast it to.
     */
    public final Object target;

    /**
     * Only `loadData` is stored, and the kind is fixed at 10. As a result, `dispatchResult` on
     * this instance copies `loadData.dataType` into the metrics it receives.
     */
    public PlatformCallDispatcher(PlaybackEventInfo eventInfo, LoadInfo loadInfo, LoadData loadData, IOException error, boolean canceled) {
      this.kind = 10;
      this.target = loadData;
    }

    /**
     * With kind 1 the reply is a channel result for removing a strong reference. With any other
     * kind it is a JSON key-event reply.
     */
    @Override
    public void onReply(Object obj) {
        switch (this.kind) {
            case 1:
                // The identifier is read first so that both failure branches can log it.
                long identifier = ((InstanceIdentifier) this.target).identifier;
                // A list of more than one element carries an error code, message and details. A
                // list of size 0 or 1 counts as success and reaches the plain return. Any non-list
                // reply, null included, means the channel could not be reached.
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() > 1) {
                        Object code = list.get(0);
                        // `getClass()` here serves as a null check: a null code element throws
                        // NullPointerException before the cast.
                        code.getClass();
                        String codeText = (String) code;
                        Object message = list.get(1);
                        message.getClass();
                        // The failure value is built, but only the following log line records the
                        // failure.
                        new FailureResult(new ChannelError(codeText, (String) message, (String) list.get(2)));
                        Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: " + identifier);
                        return;
                    }
                } else {
                    new FailureResult(new ChannelError("channel-error", "Unable to establish connection on channel: '" + "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference" + "'.", ""));
                    Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: " + identifier);
                    return;
                }
                return;
            default:
                // Two levels of indirection: the target is another dispatcher, and that
                // dispatcher's own target is the key-event response handler.
                PlatformCallDispatcher dispatcher = (PlatformCallDispatcher) this.target;
                boolean handled = false;
                // A null reply leaves `handled` false, and so does a reply without a boolean
                // "handled" entry. Such an event is reported as not handled. For example,
                // {"handled":true} gives true, while {} logs the JSONException and gives false.
                if (obj != null) {
                    try {
                        handled = ((JSONObject) obj).getBoolean("handled");
                    } catch (JSONException e) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
                    }
                }
                ((KeyEventResponseHandler) dispatcher.target).onResponse(handled);
                return;
        }
    }

    /**
     * The type of `obj` depends on the kind. Kinds 8 to 11 receive a PlaybackMetrics. Kinds 13 to
     * 17 and the default case, which covers every unlisted kind, receive a PlayerListener.
     */
    @Override
    public void dispatchResult(Object obj) {
        switch (this.kind) {
            case 8:
                FormatInfo formatInfo = (FormatInfo) this.target;
                ((PlaybackMetrics) obj).pendingFormat = formatInfo;
                return;
            case 9:
                CounterUpdate counterUpdate = (CounterUpdate) this.target;
                PlaybackMetrics metrics = (PlaybackMetrics) obj;
                // Counts accumulate rather than replace. For example, a `droppedTotal` of 5 plus a
                // `droppedCount` of 3 gives 8.
                metrics.droppedTotal += counterUpdate.droppedCount;
                metrics.skippedTotal += counterUpdate.skippedCount;
                return;
            case 10:
                LoadData loadData = (LoadData) this.target;
                PlaybackMetrics loadMetrics = (PlaybackMetrics) obj;
                // `getClass()` acts as a null check on the metrics before the field is written.
                loadMetrics.getClass();
                loadMetrics.lastDataType = loadData.dataType;
                return;
            case 11:
                ((PlaybackMetrics) obj).getClass();
                return;
            default:
                List list = (List) this.target;
                ((PlayerListener) obj).onListChanged(list);
                return;
            case 13:
                StateUpdate stateUpdate = (StateUpdate) this.target;
                ((PlayerListener) obj).onStateUpdate(stateUpdate);
                return;
            case 14:
                SettingsUpdate settingsUpdate = (SettingsUpdate) this.target;
                ((PlayerListener) obj).onSettingsChanged(settingsUpdate);
                return;
            case 15:
                CueSet cueSet = (CueSet) this.target;
                ((PlayerListener) obj).onCueSet(cueSet);
                return;
            case 16:
                StateSource stateSource = (StateSource) this.target;
                ((PlayerListener) obj).onStateUpdate(stateSource.owner.state);
                return;
            case 17:
                ParamsUpdate paramsUpdate = (ParamsUpdate) this.target;
                ((PlayerListener) obj).onParamsChanged(paramsUpdate);
                return;
        }
    }

    /**
     * Delegates to the adapter. The result must be a FutureResult, or the cast throws.
     */
    @Override
    public FutureResult apply(Object obj) {
        return (FutureResult) ((FunctionAdapter) this.target).call(obj);
    }

    /**
     * Opens a POST connection, streams the batch as gzip-compressed JSON, and then classifies the
     * reply. Failures to connect or to write become 500 or 400 responses. A 301, 302 or 307
     * returns the Location header. Any other non-200 code returns just that code. A 200 returns
     * the `nextRequestMillis` value parsed from the body.
     */
    public HttpResponse postRequest(HttpRequest request) throws IOException {
        TransportBackend backend = (TransportBackend) this.target;
        URL url = (URL) request.url;
        String logTag = TransportLog.tag("CctTransportBackend");
        if (Log.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, String.format("Making request to: %s", url));
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // The connect timeout is fixed at 30000 ms, while the read timeout comes from the backend.
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(backend.readTimeout);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed automatically, so 301, 302 and 307 reach the redirect branch
        // at the end and the caller gets the target URL.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.8"));
        // The body is written gzip-compressed, which is what this header announces to the server.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = (String) request.apiKey;
        // The key header is sent only when the request carries a key.
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        try {
            OutputStream outputStream = httpURLConnection.getOutputStream();
            try {
                // Writer chain from the JSON object writer down: BufferedWriter,
                // OutputStreamWriter, GZIPOutputStream, connection stream. Data must drain down
                // this chain in that order.
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
                try {
                    EncoderHolder encoderHolder = backend.dataEncoder;
                    LogBatch batch = (LogBatch) request.body;
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gzipOutputStream));
                    JsonEncoderConfig config = (JsonEncoderConfig) encoderHolder.config;
                    JsonObjectWriter objectWriter = new JsonObjectWriter(bufferedWriter, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues);
                    objectWriter.add(batch);
                    // Closing the JSON writer and flushing the buffered writer push all text into
                    // the gzip stream. The gzip stream is closed only after that, so buffered text
                    // is written before the gzip trailer.
                    objectWriter.close();
                    objectWriter.writer.flush();
                } catch (Throwable th) {
                    try {
                        gzipOutputStream.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                    throw th;
                }
                gzipOutputStream.close();
            } catch (Throwable th) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                }
                throw th;
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (ConnectException | UnknownHostException e) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L);
        } catch (EncodingFailureException | IOException e) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new HttpResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L);
        }
        // This call is outside the try, so an IOException while reading the status propagates to
        // the caller.
        int responseCode = httpURLConnection.getResponseCode();
        String statusTag = TransportLog.tag("CctTransportBackend");
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", Integer.valueOf(responseCode)));
        }
        TransportLog.debug("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
        TransportLog.debug("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
        // 302, 301 and 307 skip this block and end at the final return with the Location URL.
        if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP && responseCode != HttpURLConnection.HTTP_MOVED_PERM && responseCode != 307) {
            // For example, a 503 gives `HttpResponse(503, null, 0)`, and the body is not read.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return new HttpResponse(responseCode, null, 0L);
            }
            InputStream inputStream = httpURLConnection.getInputStream();
            HttpResponse httpResponse;
            try {
                // The body is decompressed only when the server labels it gzip. Otherwise it is
                // read as is.
                InputStream responseStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream;
                try {
                    // Of the parsed body, only `nextRequestMillis` is kept in the response.
                    httpResponse = new HttpResponse(responseCode, null, ServerResponse.parse(new BufferedReader(new InputStreamReader(responseStream))).nextRequestMillis);
                } catch (Throwable th) {
                    if (responseStream != null) {
                        try {
                            responseStream.close();
                        } catch (Throwable closeError) {
                            th.addSuppressed(closeError);
                        }
                    }
                    throw th;
                }
                if (responseStream != null) {
                    responseStream.close();
                }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                }
                throw th;
            }
            if (inputStream != null) {
                inputStream.close();
            }
            return httpResponse;
        }
        return new HttpResponse(responseCode, new URL(httpURLConnection.getHeaderField("Location")), 0L);
    }

    /**
     * Passes the timestamp and payload bytes, together with the reader's outputs, to
     * CaptionUtil.consume.
     */
    @Override
    public void scheduleCallback(long timeUs, ParsableBytes bytes) {
        CaptionUtil.consume(timeUs, bytes, ((SeiReader) this.target).outputs);
    }

    @Override
    public void beginTask(QueuedTask task) {
        TaskQueue taskQueue = (TaskQueue) this.target;
        synchronized (taskQueue.lock) {
            taskQueue.pendingCount++;
        }
        taskQueue.enqueue(task);
    }

    @Override
    public long clampSampleIndex(long timeUs) {
        StreamMetadata metadata = (StreamMetadata) this.target;
        return MathUtil.constrainValue((timeUs * metadata.sampleRate) / 1000000, 0L, metadata.totalSamples - 1);
    }

    @Override
    public ItemList createSamplers(int rendererIndex, TrackGroupInfo group, int[] supports) {
        SelectorParameters parameters = (SelectorParameters) this.target;
        ItemsBuilder builder = ImmutableItems.builder();
        for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
            builder.add(new TrackEntry(rendererIndex, group, trackIndex, parameters, supports[trackIndex]));
        }
        return builder.build();
    }

    /**
     * Forwards the event unchanged to the target sink.
     */
    @Override
    public void forwardEvent(EventPayload event) {
        ((EventSink) this.target).forwardEvent(event);
    }

    /**
     * Maps the outcome to a response code with an empty message and delivers it to the callback.
     * `getClass()` makes a null outcome throw first.
     */
    public void sendFailure(BillingOutcome outcome) {
        ResultCallback callback = (ResultCallback) this.target;
        outcome.getClass();
        ResultDispatcher.deliver(new BillingResponse(BillingMapper.toResponse(outcome), ""), callback);
    }

    /**
     * Converts the user's alternative-billing choice into a channel message and sends it. The
     * reply goes to a no-op callback, so nothing waits on it.
     */
    public void handleAlternativeBilling(UserChoiceInfo choiceInfo) {
        PurchaseCallbackApi callbackApi = (PurchaseCallbackApi) this.target;
        JSONObject jSONObject = (JSONObject) choiceInfo.json;
        String originalTransactionId = jSONObject.optString("originalExternalTransactionId");
        // `optString` returns "" for a missing key, and an empty id is sent as null.
        if (originalTransactionId.isEmpty()) {
            originalTransactionId = null;
        }
        String transactionToken = jSONObject.optString("externalTransactionToken");
        // A missing token stays "". `getClass()` here only guards against null.
        transactionToken.getClass();
        ArrayList products = (ArrayList) choiceInfo.products;
        ArrayList arrayList = new ArrayList(CollectionUtil.sizeOrDefault(products));
        for (ChoiceProduct product : (Iterable<ChoiceProduct>) products) {
            String id = product.id;
            String offerToken = product.offerToken;
            String type = product.type;
            // "inapp" maps to INAPP and "subs" maps to SUBS. Any other type string also falls back
            // to INAPP.
            arrayList.add(new ProductEntry(id, offerToken, type.equals("inapp") ? ProductKind.INAPP : type.equals("subs") ? ProductKind.SUBS : ProductKind.INAPP));
        }
        UserChoiceMessage message = new UserChoiceMessage(originalTransactionId, transactionToken, arrayList);
        NoOpCallback noOpCallback = new NoOpCallback(0);
        callbackApi.getClass();
        String channelName = "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.userSelectedalternativeBilling";
        // The message is sent as the only element of a list, which is the argument form the
        // channel codec receives.
        new MessageChannel(callbackApi.messenger, channelName, (ChannelCodec) PurchaseCallbackApi.codec.getValue(), null).send(ListUtil.listOf(message), new ChannelReply(new CallbackWrapper(4, noOpCallback), channelName, 2));
    }

    /**
     * Kind 0 hands job completion to an adapter built around the completer. Kind 4 stores the
     * completer in a camera registry. Every other kind shuts down a camera system. The returned
     * string is a label for the pending future.
     */
    @Override
    public Object shutdownInternal(FutureCompleter completer) {
        switch (this.kind) {
            case 0:
                ((BackgroundJob) this.target).onCompletion(new FunctionAdapter(1, completer));
                return "Job.asListenableFuture";
            default:
                CameraSystem cameraSystem = (CameraSystem) this.target;
                // Order of shutdown: the controller first, then the rotation tracker, then the
                // registered cameras.
                cameraSystem.controller.shutdown();
                // Only a tracker that has already been created is disabled, so `getValue` is
                // reached only when it exists.
                if (cameraSystem.rotationTracker.isInitialized()) {
                    RotationTracker tracker = (RotationTracker) cameraSystem.rotationTracker.getValue();
                    synchronized (tracker.lock) {
                        tracker.orientationListener.disable();
                        tracker.listeners.clear();
                        // The listeners are cleared and the last rotation reset under the
                        // tracker's own lock, together with disabling the listener.
                        tracker.lastRotation = -1;
                    }
                }
                CameraRegistry registry = cameraSystem.cameraRegistry;
                FutureResult deinitFuture;
                // Under the registry lock, an empty registry yields the stored deinit future or an
                // already completed one. A non-empty registry creates the deinit future once and
                // stores it for reuse by later calls. It then moves every camera into `releasing`,
                // starts its release and clears the map.
                synchronized (registry.lock) {
                    boolean isEmpty = registry.cameras.isEmpty();
                    deinitFuture = registry.deinitFuture;
                    if (isEmpty) {
                        if (deinitFuture == null) {
                            deinitFuture = ImmediateFuture.COMPLETED;
                        }
                    } else {
                        if (deinitFuture == null) {
                            // The resolver is a dispatcher of kind 4 on this registry. When the
                            // adapter calls its `shutdownInternal`, the completer is stored as
                            // `registry.deinitCompleter`.
                            deinitFuture = FutureAdapter.fromResolver(new PlatformCallDispatcher(4, registry));
                            registry.deinitFuture = deinitFuture;
                        }
                        registry.releasing.addAll(registry.cameras.values());
                        for (CameraHandle camera : (Collection<CameraHandle>) registry.cameras.values()) {
                            // Each release listener runs on the direct executor, in whichever
                            // thread completes that camera's release.
                            camera.release().addListener(new TaskRunnable(14, registry, camera), DirectExecutors.direct());
                        }
                        // The map is cleared only after its cameras were copied into `releasing`,
                        // so they stay tracked while their release is pending.
                        registry.cameras.clear();
                    }
                }
                // The caller's completer is reached through a task posted on the camera system's
                // executor once deinitialisation has finished.
                deinitFuture.addListener(new TaskRunnable(16, cameraSystem, completer), cameraSystem.executor);
                return "CameraX shutdownInternal";
            case 4:
                CameraRegistry registryToDeinit = (CameraRegistry) this.target;
                // This uses the same lock under which the shutdown branch reads and sets the
                // deinit future.
                synchronized (registryToDeinit.lock) {
                    registryToDeinit.deinitCompleter = completer;
                }
                return "CameraRepository-deinit";
        }
    }

    /**
     * Handles "capabilities", "openSettings" and "requestPermissions" using the activity alone.
     * Every other method falls through to a second switch that needs the activity's initialised
     * `connections`.
     */
    @Override
    public void onMethodCall(PlatformCall call, CallResult result) {
        MainActivity mainActivity = (MainActivity) this.target;
        int classFlag = MainActivity.classFlag;
        call.getClass();
        Object arguments = call.arguments;
        String method = (String) call.method;
        // The switch matches on the hash and then confirms with `equals`. A name whose hash
        // matches but whose text differs breaks out to the second switch.
        switch (method.hashCode()) {
            case -1487597642:
                if (method.equals("capabilities")) {
                    PackageManager packageManager = mainActivity.getPackageManager();
                    Object systemService = mainActivity.getSystemService("bluetooth");
                    BluetoothManager bluetoothManager = (BluetoothManager) (systemService instanceof BluetoothManager ? systemService : null);
                    BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
                    // Bluetooth is reported present only when an adapter exists and the system
                    // declares the Bluetooth feature.
                    boolean hasBluetooth = adapter != null && packageManager.hasSystemFeature("android.hardware.bluetooth");
                    boolean bluetoothOn = false;
                    if (adapter != null) {
                        // `isEnabled` can throw SecurityException without the needed permission.
                        // In that case `bluetoothOn` stays false.
                        try {
                            bluetoothOn = adapter.isEnabled();
                        } catch (SecurityException ignored) {
                        }
                    }
                    NfcAdapter defaultAdapter = NfcAdapter.getDefaultAdapter(mainActivity);
                    KeyValue bluetoothEntry = new KeyValue("bluetooth", Boolean.valueOf(hasBluetooth));
                    KeyValue bluetoothOnEntry = new KeyValue("bluetoothOn", Boolean.valueOf(bluetoothOn));
                    // Below API 31 these runtime permissions are not needed, so the value is true.
                    // From API 31 both CONNECT and SCAN must be granted.
                    KeyValue bluetoothPermissionEntry = new KeyValue("bluetoothPermission", Boolean.valueOf(Build.VERSION.SDK_INT < Build.VERSION_CODES.S || (mainActivity.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED && mainActivity.checkSelfPermission("android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED)));
                    String nfcState;
                    // NFC is reported as "enabled", "disabled" or "unsupported" when the device
                    // has no NFC adapter.
                    if (defaultAdapter != null) {
                        nfcState = defaultAdapter.isEnabled() ? "enabled" : "disabled";
                    } else {
                        nfcState = "unsupported";
                    }
                    KeyValue nfcEntry = new KeyValue("nfc", nfcState);
                    KeyValue usbHostEntry = new KeyValue("usbHost", Boolean.valueOf(packageManager.hasSystemFeature("android.hardware.usb.host")));
                    Object usbSystemService = mainActivity.getSystemService("usb");
                    UsbManager usbService;
                    if (usbSystemService instanceof UsbManager) {
                        usbService = (UsbManager) usbSystemService;
                    } else {
                        usbService = null;
                    }
                    // The count stays 0 when the USB service or its device list is missing.
                    int usbDeviceCount = 0;
                    if (usbService != null) {
                        HashMap<String, UsbDevice> deviceList = usbService.getDeviceList();
                        if (deviceList != null) {
                            usbDeviceCount = deviceList.size();
                        }
                    }
                    KeyValue usbDevicesEntry = new KeyValue("usbDevices", Integer.valueOf(usbDeviceCount));
                    Object connectivityService = mainActivity.getSystemService("connectivity");
                    ConnectivityManager connectivityManager;
                    if (connectivityService instanceof ConnectivityManager) {
                        connectivityManager = (ConnectivityManager) connectivityService;
                    } else {
                        connectivityManager = null;
                    }
                    // Network is true when the connectivity service reports an active network.
                    KeyValue networkEntry = new KeyValue("network", Boolean.valueOf(connectivityManager != null && connectivityManager.getActiveNetwork() != null));
                    KeyValue cameraEntry = new KeyValue("camera", Boolean.valueOf(packageManager.hasSystemFeature("android.hardware.camera.any")));
                    KeyValue cameraPermissionEntry = new KeyValue("cameraPermission", Boolean.valueOf(mainActivity.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED));
                    // Below API 29 the list of external inputs stays empty.
                    Iterable externalInputs = EmptyItems.INSTANCE;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        int[] deviceIds = InputDevice.getDeviceIds();
                        deviceIds.getClass();
                        ArrayList<Integer> idList = new ArrayList<>(deviceIds.length);
                        for (int deviceId : deviceIds) {
                            idList.add(Integer.valueOf(deviceId));
                        }
                        ArrayList inputDevices = new ArrayList();
                        for (Number number : idList) {
                            InputDevice device = InputDevice.getDevice(number.intValue());
                            // Ids whose device lookup returns null are skipped.
                            if (device != null) {
                                inputDevices.add(device);
                            }
                        }
                        ArrayList keyboards = new ArrayList();
                        for (Object candidate : inputDevices) {
                            InputDevice inputDevice = (InputDevice) candidate;
                            // Only real external hardware keyboards pass.
                            if (inputDevice.isExternal() && !inputDevice.isVirtual() && (inputDevice.getSources() & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD && inputDevice.getKeyboardType() != InputDevice.KEYBOARD_TYPE_NONE) {
                                keyboards.add(candidate);
                            }
                        }
                        ArrayList keyboardNames = new ArrayList(CollectionUtil.sizeOrDefault(keyboards));
                        Iterator it = keyboards.iterator();
                        while (it.hasNext()) {
                            keyboardNames.add(((InputDevice) it.next()).getName());
                        }
                        // Names are deduplicated, so two keyboards both named "Keyboard" give one
                        // entry.
                        externalInputs = IterableUtil.asList(IterableUtil.distinctSet(keyboardNames));
                    }
                    // The reply is a map with ten keys: bluetooth, bluetoothOn,
                    // bluetoothPermission, nfc, usbHost, usbDevices, network, camera,
                    // cameraPermission and externalInputs.
                    result.success(MapUtil.mapOf(bluetoothEntry, bluetoothOnEntry, bluetoothPermissionEntry, nfcEntry, usbHostEntry, usbDevicesEntry, networkEntry, cameraEntry, cameraPermissionEntry, new KeyValue("externalInputs", externalInputs)));
                    return;
                }
                break;
            case -372024179:
                if (method.equals("openSettings")) {
                    // A non-string argument becomes null, which opens the general settings screen.
                    String target = arguments instanceof String ? (String) arguments : null;
                    mainActivity.getClass();
                    String action = "android.settings.SETTINGS";
                    // "app", "nfc" and "bluetooth" select a specific screen. Any other value keeps
                    // the general settings action.
                    if (target != null) {
                        switch (target.hashCode()) {
                            case 96801:
                                if (target.equals("app")) {
                                    action = "android.settings.APPLICATION_DETAILS_SETTINGS";
                                    break;
                                }
                                break;
                            case 108971:
                                if (target.equals("nfc")) {
                                    action = "android.settings.NFC_SETTINGS";
                                    break;
                                }
                                break;
                            case 1968882350:
                                if (target.equals("bluetooth")) {
                                    action = "android.settings.BLUETOOTH_SETTINGS";
                                    break;
                                }
                                break;
                        }
                    }
                    try {
                        Intent intent = new Intent(action);
                        // The app details screen needs this app's package as a data URI to know
                        // which app to show.
                        if (Checks.areEqual(target, "app")) {
                            intent.setData(Uri.fromParts("package", mainActivity.getPackageName(), null));
                        }
                        mainActivity.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        mainActivity.startActivity(new Intent("android.settings.SETTINGS"));
                    }
                    // Success is reported whichever screen was opened.
                    result.success(null);
                    return;
                }
                break;
            case 1669188213:
                if (method.equals("requestPermissions")) {
                    String group = arguments instanceof String ? (String) arguments : null;
                    mainActivity.getClass();
                    // For "bluetooth", API 31 and above asks for CONNECT and SCAN, while older
                    // versions ask for fine location. "camera" asks for CAMERA. Any other group
                    // gives an empty array, and nothing is requested.
                    String[] permissions = Checks.areEqual(group, "bluetooth") ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"} : new String[]{"android.permission.ACCESS_FINE_LOCATION"} : Checks.areEqual(group, "camera") ? new String[]{"android.permission.CAMERA"} : new String[0];
                    if (permissions.length != 0) {
                        mainActivity.requestPermissions(permissions, 41);
                    }
                    // Success is returned at once, without waiting for the user's answer to the
                    // request.
                    result.success(null);
                    return;
                }
                break;
        }
        // The connection methods need an initialised `connections`. `throwUninitialized` throws,
        // and the `throw null` only satisfies the compiler.
        DeviceConnections connections = mainActivity.connections;
        if (connections == null) {
            Checks.throwUninitialized("connections");
            throw null;
        }
        Executor executor = connections.executor;
        Context context = connections.context;
        UsbManager usbManager = connections.usbManager;
        BluetoothAdapter bluetoothAdapter = connections.bluetoothAdapter;
        switch (method) {
            case "btSearch":
                // Checks run in order: adapter present, permissions granted, adapter enabled. Each
                // failure returns its own error code.
                if (bluetoothAdapter == null) {
                    result.error("unsupported", null, null);
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission("android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED)) {
                    result.error("permission", null, null);
                    return;
                }
                if (!bluetoothAdapter.isEnabled()) {
                    result.error("bluetoothOff", null, null);
                    return;
                }
                // Devices are keyed by address in insertion order. Bonded devices are entered
                // first, so each address appears once.
                LinkedHashMap foundDevices = new LinkedHashMap();
                Iterable<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                if (bondedDevices != null) {
                    for (BluetoothDevice bluetoothDevice : bondedDevices) {
                        foundDevices.put(bluetoothDevice.getAddress(), DeviceConnections.describeDevice(bluetoothDevice, true));
                    }
                }
                // The receiver and the finisher refer to each other. The finisher therefore gets a
                // holder that is filled with the receiver only after the receiver exists.
                FlagRef discoveryFlag = new FlagRef();
                ReceiverRef receiverRef = new ReceiverRef();
                DiscoveryFinisher finisher = new DiscoveryFinisher(discoveryFlag, connections, receiverRef, bluetoothAdapter, result, foundDevices);
                DiscoveryReceiver discoveryReceiver = new DiscoveryReceiver(connections, finisher, foundDevices);
                receiverRef.value = discoveryReceiver;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.bluetooth.device.action.FOUND");
                intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
                connections.register(discoveryReceiver, intentFilter);
                // If discovery cannot start, finishing runs at once with the bonded devices found
                // so far.
                if (!bluetoothAdapter.startDiscovery()) {
                    finisher.finish();
                }
                // A delayed run of the finisher after 12000 ms bounds the search even if no
                // DISCOVERY_FINISHED broadcast arrives.
                connections.handler.postDelayed(new DelayedRunnable(17, finisher), 12000L);
                return;
            case "btConnect":
                String requestedAddress = (String) call.argument("address");
                // A missing address argument becomes "".
                String address = "";
                if (requestedAddress != null) {
                    address = requestedAddress;
                }
                if (bluetoothAdapter == null) {
                    result.error("unsupported", null, null);
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission("android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED)) {
                    result.error("permission", null, null);
                    return;
                }
                if (!bluetoothAdapter.isEnabled()) {
                    result.error("bluetoothOff", null, null);
                    return;
                } else {
                    // Any current Bluetooth link is dropped before the connect task runs on the
                    // executor. That task answers the result.
                    connections.disconnectBluetooth();
                    executor.execute(new ConnectTask(bluetoothAdapter, address, connections, result, 4));
                    return;
                }
            case "btDisconnect":
                connections.disconnectBluetooth();
                result.success(null);
                return;
            case "btWrite":
                // The write runs on the executor. It takes the same form as "usbWrite", differing
                // only in the WriteTask kind.
                executor.execute(new ResultRunnable(new WriteTask(connections, call, 0), connections, result, 8));
                return;
            case "usbConnect":
                // The id is looked up as a key of the USB device list, which is the device name
                // that "usbList" returns as "id".
                String requestedId = (String) call.argument("id");
                String deviceId = requestedId == null ? "" : requestedId;
                String permissionAction = connections.usbPermissionAction;
                UsbDevice usbDevice = usbManager.getDeviceList().get(deviceId);
                if (usbDevice == null) {
                    result.error("notFound", null, null);
                    return;
                }
                // Without permission, a receiver for the permission action is registered and the
                // system is asked for permission. That receiver, not this method, answers the
                // result.
                if (!usbManager.hasPermission(usbDevice)) {
                    ReceiverRef permissionReceiverRef = new ReceiverRef();
                    UsbPermissionReceiver permissionReceiver = new UsbPermissionReceiver(connections, permissionReceiverRef, usbDevice, result);
                    permissionReceiverRef.value = permissionReceiver;
                    connections.register(permissionReceiver, new IntentFilter(permissionAction));
                    // From API 31 a PendingIntent must state whether it is mutable.
                    int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                    Intent permissionIntent = new Intent(permissionAction);
                    // Setting the package limits the permission broadcast to this app.
                    permissionIntent.setPackage(context.getPackageName());
                    usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(context, 0, permissionIntent, flags));
                    return;
                }
                // Permission is already held, so the device is opened directly.
                connections.openUsb(usbDevice, result);
                return;
            case "usbDisconnect":
                connections.disconnectUsb();
                result.success(null);
                return;
            case "usbList":
                Collection<UsbDevice> usbDevices = usbManager.getDeviceList().values();
                ArrayList deviceInfos = new ArrayList(CollectionUtil.sizeOrDefault(usbDevices));
                for (UsbDevice listedDevice : usbDevices) {
                    boolean isPrinter = false;
                    // Interface indexes from 0 up to the interface count minus 1 are scanned,
                    // stopping at the first printer-class interface. For example, interfaces with
                    // classes HID and PRINTER give both `printer` and `hid` as true.
                    IntSpan printerInterfaces = Ranges.until(0, listedDevice.getInterfaceCount());
                    // An empty range skips the scan and leaves the flag false.
                    if (!((Object) printerInterfaces instanceof Collection) || !((Collection) (Object) printerInterfaces).isEmpty()) {
                        IntSpanIterator printerIterator = (IntSpanIterator) printerInterfaces.iterator();
                        while (printerIterator.hasMore) {
                            if (listedDevice.getInterface(printerIterator.nextInt()).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                                isPrinter = true;
                                break;
                            }
                        }
                    }
                    boolean isHid = false;
                    IntSpan hidInterfaces = Ranges.until(0, listedDevice.getInterfaceCount());
                    if (!((Object) hidInterfaces instanceof Collection) || !((Collection) (Object) hidInterfaces).isEmpty()) {
                        IntSpanIterator hidIterator = (IntSpanIterator) hidInterfaces.iterator();
                        while (hidIterator.hasMore) {
                            if (listedDevice.getInterface(hidIterator.nextInt()).getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                                isHid = true;
                                break;
                            }
                        }
                    }
                    String deviceName = listedDevice.getDeviceName();
                    Integer vendorId = Integer.valueOf(listedDevice.getVendorId());
                    Integer productId = Integer.valueOf(listedDevice.getProductId());
                    String productName = listedDevice.getProductName();
                    // Missing product or manufacturer names are sent as "".
                    if (productName == null) {
                        productName = "";
                    }
                    String manufacturerName = listedDevice.getManufacturerName();
                    if (manufacturerName == null) {
                        manufacturerName = "";
                    }
                    deviceInfos.add(MapUtil.mapOf(new KeyValue("id", deviceName), new KeyValue("vendorId", vendorId), new KeyValue("productId", productId), new KeyValue("name", productName), new KeyValue("manufacturer", manufacturerName), new KeyValue("printer", Boolean.valueOf(isPrinter)), new KeyValue("hid", Boolean.valueOf(isHid)), new KeyValue("permission", Boolean.valueOf(usbManager.hasPermission(listedDevice)))));
                }
                result.success(deviceInfos);
                return;
            case "usbWrite":
                executor.execute(new ResultRunnable(new WriteTask(connections, call, 1), connections, result, 8));
                return;
            default:
                // Any method name not handled above is reported as not implemented.
                result.notImplemented();
                return;
        }
    }

    /**
     * General constructor: stores the kind and target as given.
     */
    public PlatformCallDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The event info is not stored; only the kind and target are kept.
     */
    public PlatformCallDispatcher(PlaybackEventInfo eventInfo, Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Delegates to the target handler and casts its result to Void.
     */
    @Override
    public Object applyVoid(Object obj) {
        return (Void) ((ActionHandler) this.target).handle(obj);
    }

    /**
     * Only the target is kept, and the kind is fixed at 11. With that kind, `dispatchResult` only
     * null-checks its argument.
     */
    public PlatformCallDispatcher(PlaybackEventInfo eventInfo, Object target, long timeMs) {
        this.kind = 11;
        this.target = target;
    }
}
