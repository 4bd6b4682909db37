/*
 * Queues outgoing statistics requests in a shared in-memory buffer and drains it from one
 * low-priority background thread. run starts that thread once: it restores the buffer from the
 * encrypted sendBuf.buf file, waits up to five seconds for an advertising id, then calls sendData
 * every five seconds. sendData posts items one by one through requestRestClient and reports each
 * result to the delegate. addToSendingBuffer builds items from callers' parameters, and sendNow
 * interrupts the thread's sleep to flush early. onPause and onResume limit sending to a short
 * window after pausing and save the buffer while paused.
 */
package ru.pelraro.mrgservice;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

class MRGSTransferManager {
	/**
	 * Receives every upload outcome; set by run, which must be called before sendData or
	 * handleLoadData can report results.
	 */
	private static MRGSTransferManagerDelegate _delegate;

	/**
	 * Null until the first run; once set, later run calls skip starting another thread.
	 */
	private static Thread _thread = null;

	/**
	 * While true, the loop sends only until BACKGROUND_SENDING_TIME_S seconds past
	 * _pauseStartTimestamp; e.g. paused at 1000, a round at 1014 sends but one at 1015 does not.
	 */
	private static boolean _isPause = false;
	private static long _pauseStartTimestamp = 0;
	/**
	 * Once true, the loop stops posting referrer-check messages to _handler.
	 */
	private static boolean _isRefferChecked = false;

	/**
	 * Ordered queue of send objects where index 0 is sent next and urgent items are inserted
	 * there; it is also the lock for every read and write of the queue.
	 */
	private final static List<MRGSMap> _sendingBuffer = new ArrayList<MRGSMap>();

	/* Пауза между отсылкой пачки статистики. */
	private static final int SEND_INTERVAL_MS = 5000;
	/* Первая отсылка произойдет через время: */
	private static final int FIRST_SEND_TIME_S = 5;
	/* Период в секундах, в течение которого при закрытом приложении будет идти
	 * попытка оатправить статистику */
	private static final int BACKGROUND_SENDING_TIME_S = 15;
	/* Период ожидания ONLINE */
	private static final int ONLINE_PERIOD_S = 3 * 60;

	/**
	 * Created in initHandler on the thread that calls run, so referrer checks execute on that
	 * thread's looper rather than on the sending thread.
	 */
	static Handler _handler = null;

	/**
	 * Message code carried in arg1, not in what.
	 */
	private static int HANDLER_TYPE_WILL_SEND_DATA = 1000;

	/**
	 * Unix seconds of the last round that had items while reachable; zero until then, which
	 * suppresses the online ping.
	 */
	private static long _lastSendTime = 0;

	/**
	 * Builds the handler whose callback runs checkRefferer for each will-send message and latches
	 * _isRefferChecked once it returns true; other message types return false and stay unhandled.
	 */
	private static void initHandler() {

		Handler.Callback callback = new Handler.Callback() {

			public boolean handleMessage(Message msg) {
				boolean result = false;

				int type = msg.arg1;
				if (type == HANDLER_TYPE_WILL_SEND_DATA) {
					if (MRGService.instance().checkRefferer()) {
						_isRefferChecked = true;
					}
					result = true;
				}

				return result;
			}
		};

		_handler = new Handler(callback);
	}

	/**
	 * Callbacks invoked on the sending thread; uploadFailed receives the queued item, or null when
	 * the decoded response is empty.
	 */
	public interface MRGSTransferManagerDelegate {
		public void uploadFinished(String response, MRGSMap params);

		public void uploadFailed(MRGSMap sendObject, String response, MRGSMap params);
	}

	/**
	 * Synchronized so concurrent calls cannot both see _thread as null. Every call replaces the
	 * delegate and reloads the referrer flag from user defaults, forced false on test devices so
	 * the check repeats, but only the first call starts the thread.
	 */
	static synchronized void run(final MRGSTransferManagerDelegate delegate) {
		_delegate = delegate;

		_isRefferChecked = MRGS.getUserDefaults("MRGSIsRefferChecked", false);
		if (MRGService.instance()._isTestDevice) {
			_isRefferChecked = false;
		}

		if (_thread == null) {

			initHandler();

			Runnable threadRunnable = new Runnable() {
				@Override
				public void run() {

					MRGSTransferManager.openSendingBuffer();

					// Polls once a second for at most FIRST_SEND_TIME_S seconds and leaves early
					// once an advertising id exists.
					for (int s = 0; s < FIRST_SEND_TIME_S; s++) {
						if (MRGSDevice.instance().isAdvertisingIdSet()) {
							break;
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}

					// Never ends; this loop is the only consumer of the buffer.
					while (true) {
						if (!_isPause || (_isPause && (MRGS.timeUnix() - _pauseStartTimestamp) < BACKGROUND_SENDING_TIME_S)) {

							// Requests a referrer check on the handler's thread before each round
							// until one succeeds.
							if (!_isRefferChecked) {
								Message msg = new Message();
								msg.arg1 = HANDLER_TYPE_WILL_SEND_DATA;
								_handler.sendMessage(msg);
							}

							sendData();
						}
						try {
							Thread.sleep(SEND_INTERVAL_MS);
						} catch (InterruptedException e) {
							// An interrupt from sendNow cuts the sleep short and runs an extra
							// round at once, even while paused past the background window.
							sendData();
						}
					}
				}
			};

			_thread = new Thread(threadRunnable, "MRGSTransferManagerThread");
			_thread.setPriority(Thread.MIN_PRIORITY);
			_thread.start();
			// Registers the thread with crash reporting only when that feature is enabled.
			if (MRGService.instance()._isCrashReports) {
				MRGSCrashReports.subscribe(_thread);
			}
		}
	}

	/**
	 * If the thread is sleeping between rounds it wakes and sends immediately; otherwise the
	 * interrupt flag makes its next sleep throw at once.
	 */
	static void sendNow() {
		_thread.interrupt();
	}

	/**
	 * Drains the buffer front to back while the device is reachable, keeping order by stopping at
	 * the first failure.
	 */
	private static void sendData() {
		MRGSApplication.instance().dateChange();
		boolean empty;

		synchronized (_sendingBuffer) {
			empty = _sendingBuffer.isEmpty();

			// With nothing queued and more than ONLINE_PERIOD_S seconds since the last send,
			// queues an online ping; e.g. last send at 1000 and now 1181 adds it.
			// addToSendingBuffer re-enters the same monitor, which Java allows.
			if (empty && _lastSendTime > 0 && (MRGS.timeUnix() - _lastSendTime) > ONLINE_PERIOD_S) {
				// ONLINE
				MRGSMap params2Send = new MRGSMap();
				params2Send.put("GET", new MRGSMap("action", "online"));
				addToSendingBuffer(params2Send);
				empty = false;
			}
		}

		if (!empty) {

			// Zero or less reachability means offline, and queued items are left untouched.
			if (MRGSDevice.instance().getReachability() > 0) {

				MRGSMap item = null;

				// Peeks without removing, so the item stays queued during its network call and a
				// concurrent save still persists it.
				synchronized (_sendingBuffer) {
					if (_sendingBuffer.size() > 0) {
						item = _sendingBuffer.get(0);
					}
				}

				while (item != null) {
					String loadData = null;
					boolean isFail = false;
					// Any Throwable from the request or decoding is caught below, reported through
					// uploadFailed and marks the item for requeueing.
					try {
						loadData = requestRestClient(item);

						if (loadData != null) {
							// The response is Base64 text of an encrypted body; it is decrypted
							// with the inbound server key and the plain text is passed on with the
							// item's original params.
							byte[] encryptData = Base64.decode(loadData, Base64.NO_WRAP);
							byte[] decryptData = MRGS.decode(encryptData, MRGSDefine.show_encript_string(MRGSDefine.SERVER_ENCRYPT_IN).getBytes());
							String dataString = new String(decryptData);
							handleLoadData(dataString, (MRGSMap) item.get("params"));
						} else {
							isFail = true;
							_delegate.uploadFailed(item, "Error, loadData is null", (MRGSMap) item.get("params"));
						}

					} catch (MRGSTransferException e) {
						isFail = true;
						_delegate.uploadFailed(item, e.getMessage(), (MRGSMap) item.get("params"));
						MRGSLog.v("exeption = " + e.getLocalizedMessage());
					} catch (Exception e) {
						isFail = true;
						_delegate.uploadFailed(item, e.getLocalizedMessage(), (MRGSMap) item.get("params"));
						MRGSLog.v("exeption = " + e.getLocalizedMessage());
					} catch (Throwable t) {
						isFail = true;
						_delegate.uploadFailed(item, t.getLocalizedMessage(), (MRGSMap) item.get("params"));
						MRGSLog.v("exeption = " + t.getLocalizedMessage());
					}

					synchronized (_sendingBuffer) {
						// Removes by object rather than by index, since other threads may have
						// inserted at index 0 during the request.
						_sendingBuffer.remove(item);

						// A failed item goes back to the front when its SENDING_PARAMS has
						// SEND_NOW true, and to the back otherwise.
						if (isFail) {
							MRGSMap sendingParams = (MRGSMap) item.getFromPath("params", "SENDING_PARAMS");
							boolean sendNow = false;

							if (sendingParams != null) {
								Object isSendNow = sendingParams.get("SEND_NOW");

								if ((isSendNow != null) && ((Boolean) isSendNow)) {
									sendNow = true;

								} else {
									sendNow = false;
								}
							}

							if (sendNow) {
								_sendingBuffer.add(0, item);
							} else {
								_sendingBuffer.add(item);
							}
							// stop this round after a failure, retry on the next one
							break;
						}

						if (_sendingBuffer.size() > 0) {
							item = _sendingBuffer.get(0);
						} else {
							item = null;
						}
					}
				}

				// Updated even when the round stopped on a failure, which also restarts the
				// online-ping countdown.
				_lastSendTime = MRGS.timeUnix();
			} else {
				MRGSLog.function();
				MRGSLog.v("can`t send, no internet connection");
			}
		}

		// While paused, persists the buffer after each round so the file reflects what is still
		// unsent.
		if (_isPause) {
			saveSendingBuffer();
		}
	}

	/**
	 * Inserts an already-built send object, at the front when sendNow is true; it does not wake
	 * the thread.
	 */
	static void addToSendingBufferReadyObject(final MRGSMap sendObject, boolean sendNow) {
		synchronized (_sendingBuffer) {
			if (sendNow) {
				_sendingBuffer.add(0, sendObject);
			} else {
				_sendingBuffer.add(sendObject);
			}
		}
	}

	/**
	 * Wraps caller params into a send object with status 1 plus device, app and user fields, then
	 * queues it. params must already contain a GET map, since fields are put into it directly;
	 * POST is created if absent.
	 */
	static void addToSendingBuffer(MRGSMap params) {
		MRGSMap sendObject = new MRGSMap();
		sendObject.put("status", 1);

		// subparams validating
		MRGSMap GET = (MRGSMap) params.get("GET");
		MRGSMap POST = (MRGSMap) params.get("POST");
		if (POST == null) {
			POST = new MRGSMap();
		}

		// filepath validation
		if (params.containsKey("FILE")) {
			String filePath = params.get("FILE").toString();
			if (MRGSFileManager.existFile(filePath)) {
				final String pathTo = MRGSFileManager.getWritableAppPath() + "MRGService/SendFile/";

				if (!MRGSFileManager.existFile(pathTo)) {
					MRGSFileManager.createDirs(pathTo);
				}
				StringBuilder md5File = new StringBuilder().append(filePath).append(MRGS.timeUnix()).append(MRGS.random(0, 10000));
				md5File = new StringBuilder().append(MRGS.md5(md5File.toString()));
				String destinationFile = new StringBuilder().append(pathTo).append(md5File.toString()).toString();
				File fromFile = new File(filePath);
				File toFile = new File(destinationFile);
				boolean ok = MRGSFileManager.copyFileOrDirectory(fromFile, toFile);
				if (ok) {
					String fileHashSum = MRGS.md5File(destinationFile);
					POST.setObject("fileHashSum", fileHashSum);
					params.setObject("FILE", destinationFile);
				} else {
					params.remove("FILE");
				}
			} else {
				params.remove("FILE");
			}
		}

		boolean isSendNow = false;
		// SEND_NOW under SENDING_PARAMS decides both queue position and an immediate wake-up.
		Object isSendNowO = params.getFromPath("SENDING_PARAMS", "SEND_NOW");
		if (isSendNowO != null) {
			isSendNow = (Boolean) isSendNowO;
		}

		GET.put("openUDID", MRGSDevice.instance().getOpenUDID());
		POST.put("odin1", MRGSDevice.instance().getODIN1());
		POST.put("udid", MRGSDevice.instance().getOpenUDIDOld());
		GET.put("deviceName", MRGSDevice.instance().getName());
		POST.put("localizedModel", MRGSDevice.instance().getName());
		GET.put("platform", MRGSDevice.instance().getPlatform());
		GET.put("currentTime", MRGS.timeUnix());
		GET.put("libVersion", MRGSVersion.FRAMEWORK_VERSION + ":" + MRGSVersion.FRAMEWORK_BUILD);
		GET.put("protocol", MRGSVersion.PROTOCOL_VERSION);
		GET.put("appId", MRGSApplication.instance().getAppId());

		// advertisingIdentifier is added here when known and again in requestRestClient, so items
		// queued before the id arrived still get it.
		if (MRGSDevice.instance().isAdvertisingIdSet()) {
			POST.addObject("advertisingIdentifier", MRGSDevice.instance().getAdvertisingId());
		}

		GET.put("appVersion", MRGSApplication.instance().getApplicationVersion());
		GET.put("appBuild", MRGSApplication.instance().getApplicationBuild());
		GET.put("systemVersion", MRGSDevice.instance().getSystemVersion());
		GET.put("country", MRGSDevice.instance().getCountry());
		GET.put("language", MRGSDevice.instance().getLanguage());
		// A caller-supplied userId wins; otherwise the current user's userId is used only when its
		// slot parses to a number above zero.
		if (POST.objectForKey("userId") == null) {
			MRGSMap user = MRGSUsers.instance().getCurrentUser();
			if (user != null && user.objectForKey("slot") != null) {
				if (Integer.parseInt(user.objectForKey("slot").toString()) > 0) {
					POST.put("userId", user.objectForKey("userId"));
				}
			}
		}

		POST.put("memoryMax", MRGSDevice.instance().getHwMemoryMax());
		POST.put("memoryUse", MRGSDevice.instance().getHwMemoryUse());
		if (MRGSDevice.instance().getTestDevice()) {
			POST.put("testDevice", 1);
		}
		POST.put("reachability", MRGSDevice.instance().getReachability());

		String utmSource = MRGS.getUserDefaults("MRGSUtmSource", "");
		// tracking is added only when a stored utm source is non-empty.
		if (utmSource.length() > 0) {
			POST.put("tracking", new MRGSMap("utm_source", utmSource));
		}

		// register order
		params.put("POST", POST);
		params.put("GET", GET);

		// place to sending buffer
		sendObject.put("params", params);

		addToSendingBufferReadyObject(sendObject, isSendNow);

		if (isSendNow) {
			sendNow();
		}
	}

	/**
	 * Carries a message describing a rejected item or failed HTTP exchange; sendData passes it to
	 * uploadFailed.
	 */
	static class MRGSTransferException extends Exception {
		public MRGSTransferException(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * Sends one queued item as an HTTP POST and returns the raw response body, throwing
	 * MRGSTransferException for missing params, missing GET, encoding failure or a non-200 status.
	 * status and ref are written to a clone of the item.
	 */
	static String requestRestClient(MRGSMap sendObject) throws MRGSTransferException {
		MRGSMap sendObjectCopy = (MRGSMap) sendObject.clone();

		// status validation
		int status = Integer.parseInt(sendObjectCopy.get("status").toString());
		if (status > 1) {
			MRGSLog.v("status > 1");
		}

		// params validation
		MRGSMap checkedParams = (MRGSMap) sendObjectCopy.get("params");
		if (checkedParams == null) {
			sendObjectCopy.put("status", 3);
			throw new MRGSTransferException("Send object hasn't params");
		}

		// get params validation
		MRGSMap get = (MRGSMap) checkedParams.get("GET");
		if (get == null) {
			sendObjectCopy.put("status", 3);
			throw new MRGSTransferException("Send object hasn't in params GET");
		}

		Object openUDID = get.valueForKey("openUDID");
		if (openUDID == null) {
			get.addObject("openUDID", MRGSDevice.instance().getOpenUDID());
		}

		// SECURE true in SENDING_PARAMS selects the https endpoint and the SSL execute mode;
		// anything else uses plain http.
		boolean useSsl = false;
		{
			MRGSMap sendingParams = (MRGSMap) checkedParams.get("SENDING_PARAMS");
			if (sendingParams != null) {
				Object isSecure = sendingParams.get("SECURE");

				if ((isSecure != null) && ((Boolean) isSecure)) {
					useSsl = true;
				} else {
					useSsl = false;
				}
			}
		}

		// ref validation
		String generateID = MRGS.generateUniqueId();
		sendObjectCopy.put("ref", generateID);

		String getParams;
		String getString;
		String POSTString;

		MRGSMap params = (MRGSMap) sendObjectCopy.get("params");
		MRGSMap POST = (MRGSMap) params.get("POST");

		if (POST != null) {
			if (MRGSDevice.instance().isAdvertisingIdSet()) {
				POST.addObject("advertisingIdentifier", MRGSDevice.instance().getAdvertisingId());
			}
		}

		// The hash covers these exact GET and POST strings, so both must be formatted before the
		// URL is built and not changed afterwards.
		getString = MRGS.formatForHTTP(get, null);
		POSTString = MRGS.formatForHTTP(POST, null);
		getParams = new StringBuilder().append(useSsl ? "https://stats.example/pub/api.php" : "http://stats.example/pub/api.php").append("?").append(getString).append("&hash=")
				.append(getHash(getString, POSTString)).toString();

		MRGSRestClient client = new MRGSRestClient(getParams);
		client.AddHeader("User-Agent", "MRGSHTTPRequest");
		client.AddHeader("ref", generateID);
		// Every GET map must contain action, since its value becomes a header.
		client.AddHeader("action", get.get("action").toString());

		// add file (if exist)
		{
			if (params.objectForKey("FILE") != null) {
				MRGSLog.v("FILE TRY SEND = " + params.objectForKey("FILE"));
				client.AddFile("File", params.objectForKey("FILE").toString());
			}
		}

		// POST fields travel only as one encrypted, Base64 form parameter named POST; the plain
		// POST string is used just for the hash.
		byte[] encrypt = MRGS.encode(POSTString.getBytes(), MRGSDefine.show_encript_string(MRGSDefine.SERVER_ENCRYPT).getBytes());
		String base64 = Base64.encodeToString(encrypt, android.util.Base64.NO_WRAP);
		client.AddParam("POST", base64);
		try {
			client.Execute(MRGSRestClient.RequestMethod.POST, useSsl);

		} catch (UnsupportedEncodingException e) {
			throw new MRGSTransferException(
					new StringBuilder().append("UnsupportedEncodingException url = ").append(getParams).append(" message = ").append(e.getMessage()).toString());
		}

		String response = client.getResponse();
		int responseCode = client.getResponseCode();

		// Any status other than 200 throws, with URL, code and body in the message.
		if (responseCode != HttpURLConnection.HTTP_OK) {
			MRGSLog.v(new StringBuilder().append("request url = ").append(getParams).toString());
			MRGSLog.v(new StringBuilder().append("responseCode = ").append(responseCode).toString());
			MRGSLog.v(new StringBuilder().append("response = ").append(response).toString());
			throw new MRGSTransferException(
					new StringBuilder().append("ResponseCode = ").append(responseCode).append(" url = ").append(getParams).append(" response = ").append(response).toString());
		}

		return response;
	}

	/**
	 * Joins the three strings with & before hashing; e.g. GET a=1, POST b=2 and secret s give the
	 * md5 of a=1&b=2&s.
	 */
	private static String getHash(String GETString, String POSTString) {
		MRGSLog.v("GETString = " + GETString);
		MRGSLog.v("--------------------------");
		MRGSLog.v("POSTString = " + POSTString);
		return MRGS.md5(String.format("%s&%s&%s", GETString, POSTString, MRGSApplication.instance().getAppSecret()));
	}

	/**
	 * An empty decoded response is reported as a failure with a null item, but since no exception
	 * was thrown sendData does not requeue the item.
	 */
	static void handleLoadData(String loadData, MRGSMap originalParams) {

		if (loadData == null || loadData.length() == 0) {
			_delegate.uploadFailed(null, "Load Data is null", originalParams);
		} else {
			_delegate.uploadFinished(loadData, originalParams);
		}
	}

	/**
	 * Restores what saveSendingBuffer wrote by decrypting sendBuf.buf with the buffer key and
	 * deserializing a List of MRGSMap, placing it ahead of anything queued since start. Any read
	 * or parse failure is only logged and the file's contents are ignored.
	 */
	@SuppressWarnings("unchecked")
	private static void openSendingBuffer() {
		byte[] data = MRGSFileManager.readFile(MRGSFileManager.getWritableAppPath() + "sendBuf.buf");

		if (data != null) {
			byte[] decryptData = MRGS.decode(data, MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());

			if (decryptData != null) {

				List<MRGSMap> array = null;
				try {
					ByteArrayInputStream byteIn = new ByteArrayInputStream(decryptData);
					ObjectInputStream in = new ObjectInputStream(byteIn);
					array = (List<MRGSMap>) in.readObject();
				} catch (StreamCorruptedException e) {
					Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
				} catch (IOException e) {
					Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
				} catch (ClassNotFoundException e) {
					Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
				} catch (Exception e) {
					Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
				} catch (Throwable e) {
					Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
				}

				if (array != null) {
					synchronized (_sendingBuffer) {
						_sendingBuffer.addAll(0, array);
					}
				}
			}
		}
	}

	/**
	 * Serializes the whole buffer on a background thread, encrypts it with the key
	 * openSendingBuffer uses and overwrites sendBuf.buf; holding the lock during writeObject keeps
	 * the list from changing mid-serialization.
	 */
	private static void saveSendingBuffer() {
		MRGSThreadUtil.invokeInBackground(new Runnable() {

			@Override
			public void run() {
				try {
					ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
					ObjectOutputStream out = new ObjectOutputStream(byteOut);

					synchronized (_sendingBuffer) {
						out.writeObject(_sendingBuffer);
					}
					byte[] encryptData = MRGS.encode(byteOut.toByteArray(), MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());
					MRGSFileManager.writeFile(encryptData, MRGSFileManager.getWritableAppPath() + "sendBuf.buf");
				} catch (IOException e) {
					Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
				} catch (Throwable e) {
					Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Clears the pause so the loop sends every cycle again.
	 */
	static void onResume() {
		_isPause = false;
		_pauseStartTimestamp = 0;
	}

	/**
	 * Starts the background-sending window and saves the buffer at once.
	 */
	static void onPause() {
		_isPause = true;
		_pauseStartTimestamp = MRGS.timeUnix();
		saveSendingBuffer();
	}

}
