package ipas.module;

/**
 * The EXIT entry: ends the run.
 */
public class ExitModule extends Module {

	public ExitModule(ModuleConfig config) {
		super(config, Navigator.EXIT);
	}

	@Override
	public synchronized void activate() {
		super.activate();
		getNavigator().end();
	}
}
