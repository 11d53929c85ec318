import java.util.Enumeration;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

public class BluetoothLink implements Runnable {
	/**
	 * The server URL and the client search both use this string, so both devices must hold the
	 * same value.
	 */
	String uuidString="1020304050d0708093a1b121d1e1f101";
	static boolean isServer=false;
	static String connectionUrl=null;
	
	/**
	 * 0x0100 is the SDP service-name attribute; searches request the same id.
	 */
	int[] serviceNameAttr={0x0100};
	String requestedName=null;
	L2CAPConnection connection=null;
	static boolean connected=false;
	byte[] recvBuffer,sendBuffer;
	String peerAddress=null;
	Enumeration deviceEnum=null;
	DiscoveryAgent discoveryAgent=null;
	// when set, run() only looks up the service URL
	boolean lookupOnly=false;
	static byte role;
	byte lastResult;
	DeviceListener listener;
	LocalDevice localDevice,serverDevice;
	String localName;
	static boolean ioDone=false;

	long roundTripTime;
	
	static boolean running=false;
	
	DeviceListener serviceSearch=null;
	L2CAPConnectionNotifier notifier=null;
	String remoteName;
	ServiceRecord serviceRecord=null;
	Thread thread=null;
	
	public BluetoothLink(int datagramSize) {
		connectionUrl=null;
		ioDone=false;
		// Each exchange moves one whole buffer of datagramSize bytes in each direction.
		recvBuffer=new byte[datagramSize];
		sendBuffer=new byte[datagramSize];
	}

	void discoverAndConnect() {
		try {
			localDevice = LocalDevice.getLocalDevice();
			discoveryAgent = localDevice.getDiscoveryAgent();
			listener = new DeviceListener(this);

			localDevice.setDiscoverable(DiscoveryAgent.GIAC);
			// startInquiry is called while holding the listener lock, so inquiryCompleted cannot
			// notify before wait starts.
			synchronized (listener) {
				discoveryAgent.startInquiry(DiscoveryAgent.GIAC, listener);
				try {
					listener.wait();
				}
				catch (InterruptedException e) {
					connected=false;
					return;
				}
			}
			deviceEnum = listener.devices.elements();
			UUID uuids[] = new UUID[1];
			uuids[0] = new UUID(uuidString, false);
			int[] attributes={0x0100};
			serviceSearch = new DeviceListener(this);
			
			while (deviceEnum.hasMoreElements()) {
				// Devices are searched one at a time; the next search starts only after
				// serviceSearch is notified.
				synchronized (serviceSearch) {
					discoveryAgent.searchServices(attributes, uuids, (RemoteDevice) deviceEnum.nextElement(), serviceSearch);
					try {
						serviceSearch.wait();
					}
					catch (InterruptedException e) {
						connected=false;
						return;
					}
				}
			}
		}
		catch (BluetoothStateException e) {
			connected=false;
			return;
		}
		if (serviceSearch.serviceRecord!=null) {
			try {
				remoteName=serviceSearch.serviceRecord.getHostDevice().getFriendlyName(true);
				LocalDevice.getLocalDevice().getFriendlyName();
				connectionUrl=serviceSearch.serviceRecord.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
				connection = (L2CAPConnection) Connector.open(connectionUrl);
				connected=true;
				// The server's first packet (its GameScreen.currentLevel) is taken alone, as reconnectClient does.
				receiveOnce();
			}
			catch (Exception e) {
				connected=false;
			}
		}
		else {
			connected=false;
		}
	}

	void serverAccept() {
		try {
			serverDevice = LocalDevice.getLocalDevice();
			serverDevice.setDiscoverable(DiscoveryAgent.GIAC);

			// TransmitMTU is the datagram size; BlueCove's emulated stack cannot send on an
			// accepted link that leaves it unset.
			notifier = (L2CAPConnectionNotifier) Connector.open("btl2cap://localhost:" + uuidString + ";TransmitMTU=" + sendBuffer.length);

			serviceRecord = serverDevice.getRecord(notifier);
			localName = requestedName != null ? requestedName : serverDevice.getFriendlyName();

			serviceRecord.setAttributeValue(serviceNameAttr[0], new DataElement(DataElement.STRING, localName));
			
			// strip the "btl2cap://" prefix and the parameters
			connectionUrl = serviceRecord.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, true);
			connectionUrl = connectionUrl.substring(10, connectionUrl.length());
			connectionUrl = connectionUrl.substring(0, connectionUrl.indexOf(";"));
			// This blocks until one client connects. Closing the notifier afterwards admits no
			// further clients.
			connection = notifier.acceptAndOpen();
			notifier.close();
			// The server pushes GameScreen.currentLevel once before the exchange loop starts.
			sendOnce();
			connected=true;
		}
		catch (Exception e) {
			connected=false;
		}
	}

	void reconnectClient() {
		try {
			connection = (L2CAPConnection) Connector.open(connectionUrl);
			connected=true;
		}
		catch (Exception e) {
			connected=false;
		}
		receiveOnce();
	}

	void discoverServices() {
		try 
		{
			localDevice = LocalDevice.getLocalDevice();
			discoveryAgent = localDevice.getDiscoveryAgent();
			listener = new DeviceListener(this);

			localDevice.setDiscoverable(DiscoveryAgent.GIAC);
			synchronized (listener) {
				discoveryAgent.startInquiry(DiscoveryAgent.GIAC, listener);
				try {
					listener.wait();
				}
				catch (InterruptedException e) {
					connected = false;
					return;
				}
			}
			deviceEnum = listener.devices.elements();
			UUID[] uuids = new UUID[1];
			uuids[0] = new UUID(uuidString, false);
			int[] attributes={0x0100};
			serviceSearch = new DeviceListener(this);
			
			while (deviceEnum.hasMoreElements()) {
				synchronized (serviceSearch) {
					discoveryAgent.searchServices(attributes, uuids, (RemoteDevice) deviceEnum.nextElement(), serviceSearch);
					try {
						serviceSearch.wait();
					}
					catch (InterruptedException e) {
						connected = false;
						return;
					}
				}
			}
		}
		catch (BluetoothStateException e) {
			connected = false;
			return;
		}
		if (serviceSearch.serviceRecord != null) {
			try {
				remoteName = serviceSearch.serviceRecord.getHostDevice().getFriendlyName(true);
				LocalDevice.getLocalDevice().getFriendlyName();
				connectionUrl = serviceSearch.serviceRecord
						.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,
								false);
			}
			catch (Exception e) {
			}
		}
	}

	void closeConnections() {
		try {
			// Each close has its own try, so a null or failed connection still lets the notifier
			// close.
			connection.close();
		}
		catch (Exception e) {
		}
		try {
			notifier.close();
		}
		catch (Exception e) {
		}
		connected=false;
		notifier=null;
	}

	void receiveOnce() {
		ioDone=false;
		try {
			connection.receive(recvBuffer);
			ioDone=true;
			// Only byte 0 of the buffer carries game state; sendOnce writes the same byte.
			GameScreen.currentLevel=recvBuffer[0];
			lastResult=1;
		}
		catch (Exception e) {
			disconnect();
			lastResult=-1;
		}
	}

	public final void run() {
		running=true;
		// This path only looks up connectionUrl without opening it. A later run with lookupOnly
		// false then reaches reconnectClient through the stored URL.
		if (lookupOnly) {
			discoverServices();
		}
		else {
			role=1;
			if (isServer) {
				serverAccept();
			}
			else {
				if (connectionUrl == null) {
					discoverAndConnect();
				}
				else {
					reconnectClient();
				}
			}
			if (connected) {
				long startTime, currentTime;
				byte[] iBuffer=recvBuffer;
				byte[] sBuffer=sendBuffer;
				ioDone=false;
				while (connected==true) {
					try {
						Thread.yield();
					}
					catch (Exception e) {
					}
					// One exchange runs per cleared ioDone. Another thread must reset the static
					// flag to trigger the next exchange.
					if (!ioDone) {
						startTime=Game._n();
						// The server sends then receives, while the client receives then sends. If
						// both received first, both would block forever.
						if (isServer) {
							try {
								connection.send(sBuffer);
								connection.receive(iBuffer);
								ioDone=true;
							}
							catch (Exception e) {
								disconnect();
								// disconnect clears connected, so this continue ends the loop.
								continue;
							}
						}
						else {
							try {
								connection.receive(iBuffer);
								connection.send(sBuffer);
								ioDone=true;
							}
							catch (Exception e) {
								disconnect();
								continue;
							}
						}
						currentTime=Game._n();
						// The elapsed Game._n() value spans one full send/receive pair.
						roundTripTime=currentTime-startTime;
					}
				}
			}
			try {
				connection.close();
			}
			catch (Exception e) {
			}
			connection=null;
			ioDone=false;
			notifier=null;
			requestedName=null;
			serviceRecord=null;
			serverDevice=null;
			listener=null;
			serviceSearch=null;
			peerAddress=null;
			localDevice=null;
			discoveryAgent=null;
			deviceEnum=null;
			// connectionUrl is cleared, so the next run starts a full discovery again.
			connectionUrl=null;
			connected=false;
			lookupOnly=false;
		}
		lookupOnly=false;
		running=false;
	}

	void sendOnce() {
		ioDone=false;
		sendBuffer[0]=GameScreen.currentLevel;
			try {
				connection.send(sendBuffer);
				ioDone=true;
			}
			catch (Exception e) {
				disconnect();
			}
	}

	public void start() {
		thread = null;
		connected=false;
		// Each start makes a new thread; a still-running earlier thread is not stopped here.
		thread = new Thread(this);
		thread.start();
	}

	public void disconnect() {
		connected=false;
		try {
			connection.close();
		}
		catch (Exception e) {
		}
		connection = null;
		lookupOnly = false;
		ioDone = false;
		notifier = null;
		requestedName = null;
		serviceRecord = null;
		serverDevice = null;
		listener = null;
		serviceSearch = null;
		peerAddress = null;
		localDevice = null;
		discoveryAgent = null;
		deviceEnum = null;
		connectionUrl = null;
	}
}
