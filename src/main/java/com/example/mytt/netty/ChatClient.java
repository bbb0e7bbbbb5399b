/*
 * Keeps one Netty 3 client channel to a host and relays its events to a MessageListener. start
 * closes any earlier channel, builds the bootstrap once with its thread pools and socket options,
 * installs a fresh pipeline bound to the new listener and starts an asynchronous connect.
 * sendMessage writes only while the channel reports connected, and closeChannel closes and forgets
 * it. The channel field is volatile because Netty's I/O threads set it while callers read it.
 */
package com.example.mytt.netty;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

/**
 * 与云端的 TCP 长连接（Netty 3），收到的数据和连接事件交给 MessageListener；
 * 连接失败也走 exceptionCaught，由服务安排重连
 */
public class ChatClient {

	public interface MessageListener {
		void onMessageReceived(MessageEvent e);

		void channelConnected();

		void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e);

		void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e);

		void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e);
	}

	private ClientBootstrap bootstrap;
	/**
	 * Set both by start and by the connected callback on a Netty I/O thread.
	 */
	private volatile Channel channel;

	public synchronized void start(String host, int port, final MessageListener listener) {
		// Any earlier connection is closed before a new one is opened.
		closeChannel();
		if (bootstrap == null) {
			// Built only on the first start and reused afterwards; its boss and worker pools are
			// cached thread pools.
			bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
					Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
			bootstrap.setOption("tcpNoDelay", true);
			bootstrap.setOption("keepAlive", true);
			// A connect attempt gives up after 10 seconds.
			bootstrap.setOption("connectTimeoutMillis", 10000);
		}
		// Replaced on every start, so new channels report to the latest listener.
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			@Override
			public ChannelPipeline getPipeline() {
				return Channels.pipeline(new SimpleChannelHandler() {
					@Override
					public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
						listener.onMessageReceived(e);
					}

					@Override
					public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
						// Stores the channel again once connected; it is the same channel the
						// connect future returned.
						channel = e.getChannel();
						listener.channelConnected();
					}

					@Override
					public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
						listener.channelDisconnected(ctx, e);
					}

					@Override
					public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
						listener.exceptionCaught(ctx, e);
					}

					@Override
					public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) {
						listener.writeComplete(ctx, e);
					}
				});
			}
		});
		// connect is asynchronous: the channel is stored at once but isConnected stays false until
		// channelConnected, so sendMessage drops data sent before then.
		channel = bootstrap.connect(new InetSocketAddress(host, port)).getChannel();
	}

	public void sendMessage(byte[] data) {
		Channel c = channel;
		// Data is dropped, not queued, while no connected channel exists.
		if (c != null && c.isConnected()) {
			// wrappedBuffer wraps the array without copying, so the caller should leave it
			// unchanged after sending.
			c.write(ChannelBuffers.wrappedBuffer(data));
		}
	}

	public void closeChannel() {
		// Read once into a local so the null check and close act on the same channel even if
		// another thread changes the field.
		Channel c = channel;
		if (c != null) {
			c.close();
			channel = null;
		}
	}
}
