/*
 * Runs one UDP request and reply for NotificationActivity on a background thread: it sends the
 * stored text to dstAddress:dstPort and waits up to ten seconds for one datagram. Results reach
 * the activity only as handler messages. UPDATE_STATE "received" is followed by UPDATE_MSG with
 * the reply text, or UPDATE_MSG carries "no_send" or "no_responce" on failure. When a socket was
 * created, UPDATE_END comes last. The constructor just stores its arguments, and start() runs
 * run().
 */
package com.CL.campussecurity.updservices;

import android.os.Message;

import com.CL.campussecurity.NotificationActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class UdpClientThreadNotification extends Thread {

	NotificationActivity.UdpClientHandler handler;
	private DatagramSocket socket;
	private InetAddress address;

	private boolean running;
	private String SEND_MESSAGE="";
	private String dstAddress;
	private int dstPort;

	public UdpClientThreadNotification(String Send_Message, String dstAddress, int dstPort, NotificationActivity.UdpClientHandler handler) {
		super();
		this.SEND_MESSAGE=Send_Message;
		this.dstAddress = dstAddress;
		this.dstPort = dstPort;
		this.handler = handler;
	}

	public void setRunning(boolean running){
		this.running = running;
	}

	private void sendState(String state){
		handler.sendMessage(Message.obtain(handler, NotificationActivity.UdpClientHandler.UPDATE_STATE, state));
	}

	@Override
	public void run() {

		running = true;
		try {
			socket = new DatagramSocket();
			// Without this ten-second limit, receive() would wait forever when no reply arrives.
			socket.setSoTimeout(10000);
			address = InetAddress.getByName(dstAddress);
			// The request bytes use the platform default charset, matching how the reply string is
			// built below.
			byte[] buf = (SEND_MESSAGE).getBytes();
			DatagramPacket packet = new DatagramPacket(buf, buf.length, address, dstPort);
			// A send failure is caught here and posted as "no_send", yet the code still goes on to
			// wait for a reply. That wait normally times out and adds "no_responce".
			try {
				socket.send(packet);
			}catch (Exception e){
				handler.sendMessage(Message.obtain(handler, NotificationActivity.UdpClientHandler.UPDATE_MSG, "no_send"));
				System.out.println("----** send packet catch");
			}
			// The reply gets its own buffer, large enough for any datagram.
			DatagramPacket receivePacket = new DatagramPacket(new byte[65535], 65535);
			try {
				socket.receive(receivePacket);
			}catch (SocketTimeoutException e){
				handler.sendMessage(Message.obtain(handler, NotificationActivity.UdpClientHandler.UPDATE_MSG, "no_responce"));
				System.out.println("----**receive packet catch");
				// Returning still runs finally, so the handler gets UPDATE_END after the "no_responce"
				// message.
				return;
			}
			String line;
		    sendState("received");
			// Decoding stops at the received length.
			line = new String(receivePacket.getData(), 0, receivePacket.getLength());
			handler.sendMessage(Message.obtain(handler, NotificationActivity.UdpClientHandler.UPDATE_MSG, line));

		} catch (SocketException e) {
			// This catch must stay ahead of IOException because SocketException extends it. When
			// socket creation fails, socket remains null and the finally block sends no
			// UPDATE_END.
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, NotificationActivity.UdpClientHandler.UPDATE_MSG, "no_responce"));
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// getByName failed, so nothing was sent, and the handler is told "no_send" instead of
			// "no_responce".
			handler.sendMessage(Message.obtain(handler, NotificationActivity.UdpClientHandler.UPDATE_MSG, "no_send"));
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, NotificationActivity.UdpClientHandler.UPDATE_MSG, "no_responce"));
		} finally{
			if(socket != null){
				socket.close();
				// UPDATE_END always closes the exchange once a socket was created, whether it ended in
				// success, timeout or IOException.
				handler.sendEmptyMessage(NotificationActivity.UdpClientHandler.UPDATE_END);
			}
		}
	}
}
