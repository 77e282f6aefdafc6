#!/usr/bin/env bash
# Starts Debian's OpenSSH server on 127.0.0.1 at a free port, with a test user, a password and a key made here,
# for the tests of the SSH data source. Prints the settings the tests read, as shell exports.
set -euo pipefail
DIR=${1:-/tmp/lannevan-sshd}
USER_NAME=lvtest
rm -rf "$DIR"; mkdir -p "$DIR" /run/sshd
PORT=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1]); s.close()')
PASSWORD=$(head -c 12 /dev/urandom | base64 | tr -dc 'A-Za-z0-9' | head -c 12)
id "$USER_NAME" >/dev/null 2>&1 || useradd -m -s /bin/bash "$USER_NAME"
echo "$USER_NAME:$PASSWORD" | chpasswd
ssh-keygen -q -t rsa -b 2048 -m PEM -N '' -f "$DIR/id_rsa"
HOME_DIR=$(getent passwd "$USER_NAME" | cut -d: -f6)
install -d -m 700 -o "$USER_NAME" "$HOME_DIR/.ssh"
install -m 600 -o "$USER_NAME" "$DIR/id_rsa.pub" "$HOME_DIR/.ssh/authorized_keys"
ssh-keygen -q -t rsa -b 2048 -N '' -f "$DIR/host_rsa"
cat > "$DIR/sshd_config" <<CONF
Port $PORT
ListenAddress 127.0.0.1
HostKey $DIR/host_rsa
PidFile $DIR/sshd.pid
PasswordAuthentication yes
KbdInteractiveAuthentication yes
PubkeyAuthentication yes
UsePAM no
PermitRootLogin no
AllowUsers $USER_NAME
CONF
/usr/sbin/sshd -f "$DIR/sshd_config"
cat <<ENV
export LANNEVAN_TEST_SSH_HOST=127.0.0.1
export LANNEVAN_TEST_SSH_PORT=$PORT
export LANNEVAN_TEST_SSH_USER=$USER_NAME
export LANNEVAN_TEST_SSH_PASSWORD=$PASSWORD
export LANNEVAN_TEST_SSH_KEY=$DIR/id_rsa
ENV
