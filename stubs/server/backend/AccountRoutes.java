package backend;

/** Account paths of the backend stand-in: register, login, SMS code, password reset. */
class AccountRoutes {

    static void register(BackendServer backend) {
    }
}
