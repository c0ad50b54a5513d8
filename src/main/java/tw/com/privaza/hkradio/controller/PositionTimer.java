package tw.com.privaza.hkradio.controller;

/**
 * While a recording plays back, sends the main screen its position and duration each second.
 */
public class PositionTimer extends Thread {
	private final RadioService service;

	public PositionTimer(RadioService service) {
		this.service = service;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (service.timerRunning) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			RadioPlayer player = service.player;
			if (service.timerRunning && player != null) {
				service.sendHandlerMessage(305, (int) (player.getCurrentPosition() / 1000),
						service.durationSeconds);
			}
		}
	}
}
