/*
 * Routes calls arriving on several platform channels to the activity, picking the channel's
 * behaviour by the id given at construction. For id 0 it answers first the calls that need only
 * the activity (device capabilities, opening settings screens, permission checks and requests).
 * Anything else is then passed to the activity's ConnectionMonitor, which holds the USB, Bluetooth
 * Classic and BLE links, its executor and its handler. Ids 1 and 2 each serve one call (installer
 * lookup and moving the task to the back), and every other id serves only saveDownload. Every path
 * ends by answering the ChannelResult at once, by scheduling work that answers it later, or by
 * storing it for a later answer.
 */
package unnamed;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.InputDevice;

import id.bhc.pos.MainActivity;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public final class MainCallHandler implements CallHandler {
   /**
    * Fixed at construction; one instance serves exactly one branch of the outer switch in
    * onMethodCall, so the same class can be registered on several channels.
    */
   public final int id;
   public final MainActivity activity;

   public MainCallHandler(MainActivity activity, int id) {
      this.id = id;
      this.activity = activity;
   }

   @Override
   public final void onMethodCall(ChannelCall call, ChannelResult result) {
      switch (id) {
         case 0: {
            Object arguments = call.arguments;
            String method = call.method;
            // This first switch holds only methods that never touch activity.connections, so they
            // still work before the connection monitor exists; unmatched names fall through to the
            // second switch below.
            switch (method) {
               case "capabilities": {
                  PackageManager packageManager = activity.getPackageManager();
                  Object bluetoothService = activity.getSystemService("bluetooth");
                  BluetoothManager bluetoothManager = bluetoothService instanceof BluetoothManager
                        ? (BluetoothManager) bluetoothService : null;
                  BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
                  // Reported as present only when an adapter exists and the package manager also
                  // declares the Bluetooth feature, so a device with either one missing reports
                  // false.
                  boolean hasBluetooth = adapter != null
                        && packageManager.hasSystemFeature("android.hardware.bluetooth");
                  boolean bluetoothOn;
                  if (adapter != null) {
                     // isEnabled can throw SecurityException when Bluetooth permission is missing;
                     // that case is reported as off rather than failing the whole capabilities
                     // call.
                     try {
                        bluetoothOn = adapter.isEnabled();
                     } catch (SecurityException e) {
                        bluetoothOn = false;
                     }
                  } else {
                     bluetoothOn = false;
                  }
                  NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
                  KeyValue bluetoothEntry = new KeyValue("bluetooth", hasBluetooth);
                  KeyValue bluetoothOnEntry = new KeyValue("bluetoothOn", bluetoothOn);
                  int sdk = Build.VERSION.SDK_INT;
                  // Below SDK 31 this is always true; from 31 on, both CONNECT and SCAN must be
                  // granted, because && binds tighter than ||.
                  boolean bluetoothPermission = sdk < Build.VERSION_CODES.S
                        || activity.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED
                        && activity.checkSelfPermission("android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED;
                  KeyValue bluetoothPermissionEntry = new KeyValue("bluetoothPermission", bluetoothPermission);
                  // Three states rather than a boolean, so the caller can tell a device without
                  // NFC ("unsupported") from one where NFC is just turned off.
                  String nfc = nfcAdapter != null
                        ? nfcAdapter.isEnabled() ? "enabled" : "disabled" : "unsupported";
                  KeyValue nfcEntry = new KeyValue("nfc", nfc);
                  boolean usbHost = packageManager.hasSystemFeature("android.hardware.usb.host");
                  KeyValue usbHostEntry = new KeyValue("usbHost", usbHost);
                  Object usbService = activity.getSystemService("usb");
                  UsbManager usbManager = usbService instanceof UsbManager ? (UsbManager) usbService : null;
                  HashMap<String, UsbDevice> deviceList;
                  int usbDevices;
                  // Counts the devices attached right now, not only printers; a missing UsbManager
                  // or device list counts as 0.
                  if (usbManager != null && (deviceList = usbManager.getDeviceList()) != null) {
                     usbDevices = deviceList.size();
                  } else {
                     usbDevices = 0;
                  }
                  KeyValue usbDevicesEntry = new KeyValue("usbDevices", usbDevices);
                  Object connectivityService = activity.getSystemService("connectivity");
                  ConnectivityManager connectivityManager = connectivityService instanceof ConnectivityManager
                        ? (ConnectivityManager) connectivityService : null;
                  // True whenever some active network exists; whether it actually reaches the
                  // internet is not checked.
                  boolean network = connectivityManager != null && connectivityManager.getActiveNetwork() != null;
                  KeyValue networkEntry = new KeyValue("network", network);
                  boolean camera = packageManager.hasSystemFeature("android.hardware.camera.any");
                  KeyValue cameraEntry = new KeyValue("camera", camera);
                  boolean cameraPermission = activity.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
                  KeyValue cameraPermissionEntry = new KeyValue("cameraPermission", cameraPermission);
                  Object externalInputs = Collections.emptyList();
                  // Below SDK 29 externalInputs stays an empty list, so the key is always present
                  // in the map.
                  if (sdk >= Build.VERSION_CODES.Q) {
                     List<String> names = new ArrayList<>();
                     // A device must pass every test: external, not virtual, every bit of
                     // SOURCE_KEYBOARD set in its sources, and a keyboard type other than none.
                     for (int deviceId : InputDevice.getDeviceIds()) {
                        InputDevice device = InputDevice.getDevice(deviceId);
                        // physical, external keyboards only
                        if (device != null && device.isExternal() && !device.isVirtual()
                              && (device.getSources() & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD
                              && device.getKeyboardType() != InputDevice.KEYBOARD_TYPE_NONE) {
                           names.add(device.getName());
                        }
                     }
                     // Duplicates are removed before sorting, so two keyboards both named "K" and
                     // one named "A" give ["A", "K"].
                     externalInputs = IterableOps.sorted(IterableOps.distinct(names));
                  }
                  KeyValue[] entries = new KeyValue[] {
                        bluetoothEntry,
                        bluetoothOnEntry,
                        bluetoothPermissionEntry,
                        nfcEntry,
                        usbHostEntry,
                        usbDevicesEntry,
                        networkEntry,
                        cameraEntry,
                        cameraPermissionEntry,
                        new KeyValue("externalInputs", externalInputs)
                  };
                  // The map always has the same ten keys, whatever hardware is present; only the
                  // values change.
                  result.success(MapBuilders.mapOf(entries));
                  return;
               }
               case "openSettings": {
                  // A non-string or missing argument gives null, which falls to the general
                  // settings screen, as does any unknown name.
                  String target = arguments instanceof String ? (String) arguments : null;
                  String action;
                  if ("bluetooth".equals(target)) {
                     action = "android.settings.BLUETOOTH_SETTINGS";
                  } else if ("nfc".equals(target)) {
                     action = "android.settings.NFC_SETTINGS";
                  } else if ("app".equals(target)) {
                     action = "android.settings.APPLICATION_DETAILS_SETTINGS";
                  } else {
                     action = "android.settings.SETTINGS";
                  }
                  // If the specific screen is missing on the device, the general settings screen
                  // opens instead; the caller gets null either way and can't tell which one
                  // opened.
                  try {
                     Intent intent = new Intent(action);
                     if (StringUtils.areEqual(target, "app")) {
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                     }
                     activity.startActivity(intent);
                  } catch (ActivityNotFoundException e) {
                     activity.startActivity(new Intent("android.settings.SETTINGS"));
                  }
                  result.success(null);
                  return;
               }
               case "permissionStatus":
                  // A non-string argument is passed on as null; what that returns is decided by
                  // MainActivity.permissionState.
                  result.success(activity.permissionState(arguments instanceof String ? (String) arguments : null));
                  return;
               case "requestPermissions": {
                  String group = arguments instanceof String ? (String) arguments : null;
                  // Answered with null straight away, without waiting for the user; an empty
                  // permission list for the group means no dialog is shown at all.
                  String[] permissions = MainActivity.permissionsFor(group);
                  if (permissions.length != 0) {
                     activity.requestPermissions(permissions, 41);
                  }
                  result.success(null);
                  return;
               }
               case "askPermission": {
                  String group = null;
                  if (arguments instanceof String) {
                     group = (String) arguments;
                  }
                  String[] permissions = MainActivity.permissionsFor(group);
                  // Only a known group with at least one permission is really asked; a null group
                  // or an empty list is answered "granted" at once below.
                  if (group != null && permissions.length != 0) {
                     // answer a still waiting request before replacing it
                     KeyValue pending = activity.pendingRequest;
                     // Only one request can wait at a time; the earlier caller is answered with
                     // its group's current status so it is not left hanging. For example, asking
                     // for "camera" while "bluetooth" waits answers the bluetooth caller with
                     // permissionState("bluetooth").
                     if (pending != null) {
                        ChannelResult previous = (ChannelResult) pending.value;
                        if (previous != null) {
                           previous.success(activity.permissionState((String) pending.key));
                        }
                     }
                     // The result is not answered in this method; it stays stored in
                     // pendingRequest together with its group until something answers it.
                     activity.pendingRequest = new KeyValue(group, result);
                     ((SharedPreferences) activity.preferences.getValue()).edit()
                           .putBoolean("asked_".concat(group), true).apply();
                     // A different request code from the one used by requestPermissions above, so
                     // the two kinds of request can be told apart when the answer comes back.
                     activity.requestPermissions(permissions, 42);
                     return;
                  }
                  result.success("granted");
                  return;
               }
               default:
                  break;
            }
            // From here on every method needs the connection monitor; an uninitialized one throws
            // instead of answering.
            ConnectionMonitor connections = activity.connections;
            if (connections == null) {
               StringUtils.throwUninitialized("connections");
               throw null;
            }
            Executor executor = connections.executor;
            Context context = connections.context;
            UsbManager usbManager = connections.usbManager;
            Handler handler = connections.handler;
            BluetoothAdapter bluetoothAdapter = connections.bluetoothAdapter;
            switch (method) {
               case "usbConnect": {
                  String deviceId = (String) call.argument("id");
                  // getDeviceList is keyed by device name, so a missing id becomes "" and matches
                  // nothing, which ends in notFound.
                  String deviceName = deviceId == null ? "" : deviceId;
                  String action = connections.usbPermissionAction;
                  UsbDevice device = usbManager.getDeviceList().get(deviceName);
                  if (device == null) {
                     result.error("notFound", null, null);
                     return;
                  }
                  // With permission already granted, the connection starts at once and the result
                  // is handed on to connectUsb.
                  if (usbManager.hasPermission(device)) {
                     connections.connectUsb(device, result);
                     return;
                  }
                  // The receiver is built before the holder is filled, so it can only reach itself
                  // through holder.value, which is set on the next line but one.
                  ObjectHolder holder = new ObjectHolder();
                  UsbPermissionReceiver receiver = new UsbPermissionReceiver(connections, holder, device, result);
                  holder.value = receiver;
                  connections.register(receiver, new IntentFilter(action));
                  int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                  // setPackage limits the permission broadcast to this app's own package.
                  Intent intent = new Intent(action).setPackage(context.getPackageName());
                  usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
                  return;
               }
               case "bleConnect": {
                  String address = (String) call.argument("address");
                  if (address == null) {
                     address = "";
                  }
                  // Same check order as the other Bluetooth methods: no adapter gives
                  // "unsupported", then missing permission, then Bluetooth off.
                  if (bluetoothAdapter == null) {
                     result.error("unsupported", null, null);
                     return;
                  }
                  if (!connections.hasPermission()) {
                     result.error("permission", null, null);
                     return;
                  }
                  if (!bluetoothAdapter.isEnabled()) {
                     result.error("bluetoothOff", null, null);
                     return;
                  }
                  // Any earlier GATT link is closed first, so only one BLE connection is held in
                  // connections.gatt.
                  connections.closeGatt();
                  BluetoothDevice remoteDevice;
                  try {
                     // getRemoteDevice rejects a malformed address, including the "" used for a
                     // missing one, and that is reported as notFound.
                     remoteDevice = bluetoothAdapter.getRemoteDevice(address);
                  } catch (IllegalArgumentException e) {
                     result.error("notFound", null, null);
                     return;
                  }
                  // pending and address are stored before connectGatt, so the GATT callback finds
                  // them even if it fires right away.
                  connections.pending = result;
                  connections.address = address;
                  connections.gatt = remoteDevice.connectGatt(context, false, connections.gattCallback, BluetoothDevice.TRANSPORT_LE);
                  // A timer for 15000 ms later, given the address this attempt used; it is posted
                  // on every attempt, even when the link comes up sooner.
                  handler.postDelayed(new DelayedTask(26, connections, address), 15000L);
                  return;
               }
               case "bleWrite": {
                  // The payload is read from the call on this thread; only the write itself runs
                  // on the executor.
                  byte[] bytes = ConnectionMonitor.bytesOf(call);
                  executor.execute(new Task(connections, bytes, result, 8));
                  return;
               }
               case "bleDisconnect":
                  connections.closeGatt();
                  result.success(null);
                  return;
               case "usbWrite": {
                  // USB and Classic writes share WriteAction and differ only in the last argument,
                  // 1 here and 0 in btWrite.
                  WriteAction write = new WriteAction(connections, call, 1);
                  executor.execute(new Task(write, connections, result, 9));
                  return;
               }
               case "usbList": {
                  Collection<UsbDevice> devices = usbManager.getDeviceList().values();
                  // Sized from the current device count; an empty device list gives an empty list,
                  // not an error.
                  ArrayList<Object> list = new ArrayList<>(devices.size());
                  for (UsbDevice device : devices) {
                     KeyValue idEntry = new KeyValue("id", device.getDeviceName());
                     KeyValue vendorEntry = new KeyValue("vendorId", device.getVendorId());
                     KeyValue productEntry = new KeyValue("productId", device.getProductId());
                     String productName = device.getProductName();
                     // Missing product or manufacturer names become "", so every map holds strings
                     // only.
                     if (productName == null) {
                        productName = "";
                     }
                     KeyValue nameEntry = new KeyValue("name", productName);
                     String manufacturerName = device.getManufacturerName();
                     if (manufacturerName == null) {
                        manufacturerName = "";
                     }
                     KeyValue manufacturerEntry = new KeyValue("manufacturer", manufacturerName);
                     int interfaceCount = device.getInterfaceCount();
                     boolean printer = false;
                     // Each interface is checked once; a device with classes [3, 7] reports both
                     // printer and hid as true.
                     for (int index = 0; index < interfaceCount; index++) {
                        if (device.getInterface(index).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                           printer = true;
                           break;
                        }
                     }
                     KeyValue printerEntry = new KeyValue("printer", printer);
                     boolean hid = false;
                     for (int index = 0; index < interfaceCount; index++) {
                        if (device.getInterface(index).getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                           hid = true;
                           break;
                        }
                     }
                     KeyValue hidEntry = new KeyValue("hid", hid);
                     // Reports permission per device, so the caller knows which ones usbConnect
                     // can open without a system prompt.
                     KeyValue permissionEntry = new KeyValue("permission", usbManager.hasPermission(device));
                     KeyValue[] entries = new KeyValue[] {
                           idEntry,
                           vendorEntry,
                           productEntry,
                           nameEntry,
                           manufacturerEntry,
                           printerEntry,
                           hidEntry,
                           permissionEntry
                     };
                     list.add(MapBuilders.mapOf(entries));
                  }
                  result.success(list);
                  return;
               }
               case "btDisconnect":
                  connections.disconnectBt();
                  result.success(null);
                  return;
               case "bleSearch": {
                  if (bluetoothAdapter == null) {
                     result.error("unsupported", null, null);
                     return;
                  }
                  if (!connections.hasPermission()) {
                     result.error("permission", null, null);
                     return;
                  }
                  if (!bluetoothAdapter.isEnabled()) {
                     result.error("bluetoothOff", null, null);
                     return;
                  }
                  BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                  if (scanner == null) {
                     result.error("unsupported", null, null);
                     return;
                  }
                  // Insertion-ordered, so found devices keep the order in which they were first
                  // seen; the ScanTask answers with this map after 8000 ms.
                  LinkedHashMap<Object, Object> found = new LinkedHashMap<>();
                  ScanCallbackImpl callback = new ScanCallbackImpl(found);
                  try {
                     scanner.startScan(callback);
                  } catch (Exception e) {
                     // startScan failing right away is reported as connectFailed with the
                     // exception message, and no timer is posted.
                     result.error("connectFailed", e.getMessage(), null);
                     return;
                  }
                  handler.postDelayed(new ScanTask(scanner, callback, result, found, 4), 8000L);
                  return;
               }
               case "btWrite": {
                  WriteAction write = new WriteAction(connections, call, 0);
                  executor.execute(new Task(write, connections, result, 9));
                  return;
               }
               case "usbDisconnect":
                  connections.disconnectUsb();
                  result.success(null);
                  return;
               case "btSearch": {
                  if (bluetoothAdapter == null) {
                     result.error("unsupported", null, null);
                     return;
                  }
                  if (!connections.hasPermission()) {
                     result.error("permission", null, null);
                     return;
                  }
                  if (!bluetoothAdapter.isEnabled()) {
                     result.error("bluetoothOff", null, null);
                     return;
                  }
                  LinkedHashMap<Object, Object> found = new LinkedHashMap<>();
                  // Bonded devices go in first, keyed by address; a device later found by
                  // discovery under the same address replaces the entry but keeps its first
                  // position.
                  Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                  if (bondedDevices != null) {
                     for (BluetoothDevice device : bondedDevices) {
                        found.put(device.getAddress(), ConnectionMonitor.describe(device, true));
                     }
                  }
                  // The finished flag and the holder are shared between the session and the
                  // receiver; the holder again lets the receiver reach itself after it is built.
                  BooleanHolder finished = new BooleanHolder();
                  ObjectHolder holder = new ObjectHolder();
                  DiscoverySession session = new DiscoverySession(finished, connections, holder, bluetoothAdapter, result, found);
                  DiscoveryReceiver receiver = new DiscoveryReceiver(connections, session, found);
                  holder.value = receiver;
                  IntentFilter filter = new IntentFilter();
                  filter.addAction("android.bluetooth.device.action.FOUND");
                  filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
                  connections.register(receiver, filter);
                  // If discovery can't start, the session finishes at once with just the bonded
                  // devices.
                  if (!bluetoothAdapter.startDiscovery()) {
                     session.finish();
                  }
                  // The 12000 ms task is posted even when finish() has already run above, so the
                  // session may be reached again after it has finished.
                  handler.postDelayed(new DeferredTask(18, session), 12000L);
                  return;
               }
               case "btConnect": {
                  String address = (String) call.argument("address");
                  String target = address == null ? "" : address;
                  if (bluetoothAdapter == null) {
                     result.error("unsupported", null, null);
                     return;
                  }
                  if (!connections.hasPermission()) {
                     result.error("permission", null, null);
                     return;
                  }
                  if (!bluetoothAdapter.isEnabled()) {
                     result.error("bluetoothOff", null, null);
                     return;
                  }
                  // Any earlier Classic link is dropped first; the new connection is then made on
                  // the executor, off the calling thread.
                  connections.disconnectBt();
                  executor.execute(new ScanTask(bluetoothAdapter, target, connections, result, 3));
                  return;
               }
               default:
                  break;
            }
            result.notImplemented();
            return;
         }
         case 1: {
            if (call.method.equals("installer")) {
               String installer = null;
               try {
                  // API 30 and up use InstallSourceInfo, older ones the older installer lookup;
                  // both answer null when the source is unknown.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                     installer = activity.getPackageManager().getInstallSourceInfo(activity.getPackageName())
                           .getInstallingPackageName();
                  } else {
                     installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
                  }
               } catch (Exception e) {
                  // installer stays unknown
               }
               // Any failure in the lookup also answers null, never an error.
               result.success(installer);
            } else {
               result.notImplemented();
            }
            return;
         }
         case 2: {
            if (call.method.equals("moveToBack")) {
               // Answers with moveTaskToBack's boolean, false when the task was not moved.
               result.success(activity.moveTaskToBack(true));
            } else {
               result.notImplemented();
            }
            return;
         }
         default: {
            if (call.method.equals("saveDownload")) {
               // Missing arguments get defaults: name "file", type application/octet-stream and an
               // empty payload, so an empty file is still saved.
               String name = (String) call.argument("name");
               if (name == null) {
                  name = "file";
               }
               String mime = (String) call.argument("mime");
               if (mime == null) {
                  mime = "application/octet-stream";
               }
               byte[] bytes = (byte[]) call.argument("bytes");
               if (bytes == null) {
                  bytes = new byte[0];
               }
               boolean saved = false;
               // Saving goes only through MediaStore Downloads, so below SDK 29 the answer is
               // always false.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                  ContentValues values = new ContentValues();
                  values.put("_display_name", name);
                  values.put("mime_type", mime);
                  // The entry is created as pending so it stays hidden from other apps until the
                  // bytes are written and the flag is cleared.
                  values.put("is_pending", 1);
                  Uri uri = activity.getContentResolver()
                        .insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                  if (uri != null) {
                     try {
                        // Any exception while writing or publishing deletes the new entry, so a
                        // failed save leaves no partial file and answers false.
                        OutputStream stream = activity.getContentResolver().openOutputStream(uri);
                        if (stream != null) {
                           try {
                              stream.write(bytes);
                           } catch (Throwable t) {
                              // A write failure closes the stream before rethrowing, and the catch
                              // below then deletes the entry.
                              StreamUtils.closeFinally(stream, t);
                              throw t;
                           }
                           stream.close();
                           // Only the pending flag is sent in the update, set to 0 so the finished
                           // file becomes visible.
                           values.clear();
                           values.put("is_pending", 0);
                           activity.getContentResolver().update(uri, values, null, null);
                           saved = true;
                        }
                     } catch (Exception e) {
                        // drop the incomplete entry
                        activity.getContentResolver().delete(uri, null, null);
                     }
                  }
               }
               // true only after the bytes are written and the entry is published; a null uri or
               // stream answers false.
               result.success(saved);
            } else {
               result.notImplemented();
            }
            return;
         }
      }
   }
}
