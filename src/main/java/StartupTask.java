/** Created once when GameEngine is first loaded; it holds no state of its own. */
final class StartupTask {
}
